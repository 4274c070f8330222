// Stand-in for Minecraft's NoiseBasedChunkGenerator: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public NoiseBasedChunkGenerator(BiomeSource biomeSource) { super(biomeSource); }
}
