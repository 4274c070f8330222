// Stand-in for Minecraft's ServerLevel: only the members this project calls or its mixins name.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final LevelTicks<Block> blockTicks = new LevelTicks<>(this::isPositionTickingWithEntitiesLoaded);
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>(this::isPositionTickingWithEntitiesLoaded);
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final PersistentEntitySectionManager<Entity> entityManager = new PersistentEntitySectionManager<>();

    public LevelTicks<Block> getBlockTicks() { return blockTicks; }

    public Iterable<Entity> getAllEntities() { return getEntities().getAll(); }

    /**
     * Always false here, where Minecraft checks whether the chunk is ticking with its entities
     * loaded.
     */
    public boolean isPositionTickingWithEntitiesLoaded(long chunk) { return false; }

    public void startTickingChunk(LevelChunk chunk) {}

    public LevelLightEngine getLightEngine() { return null; }

    public MinecraftServer getServer() { return null; }

    /**
     * Null here, unlike Minecraft, which returns the level's ServerChunkCache.
     */
    @Override
    public ServerChunkCache getChunkSource() { return null; }

    public DimensionDataStorage getDataStorage() { return null; }

    public BlockPos getSharedSpawnPos() { return BlockPos.ZERO; }

    public final class EntityCallbacks {
        public void onTrackingStart(Entity entity) {}

        public void onTrackingEnd(Entity entity) {}
    }
}
