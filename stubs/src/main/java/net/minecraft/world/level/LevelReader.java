// Stand-in for Minecraft's LevelReader: only the members this project calls or its mixins name.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;

public interface LevelReader extends BlockAndTintGetter, CollisionGetter {
    default boolean isClientSide() { return false; }

    default DimensionType dimensionType() { return null; }

    default Holder<Biome> getBiome(BlockPos pos) { return null; }

    default Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) { return null; }

    default BiomeManager getBiomeManager() { return null; }

    default ChunkAccess getChunk(int chunkX, int chunkZ) { return null; }

    default boolean hasChunksAt(int x0, int y0, int z0, int x1, int y1, int z1) { return false; }

    /**
     * Always false here, whereas Minecraft reports whether the block state at pos is air.
     */
    default boolean isEmptyBlock(BlockPos pos) { return false; }

    default boolean canSeeSkyFromBelowWater(BlockPos pos) { return false; }
}
