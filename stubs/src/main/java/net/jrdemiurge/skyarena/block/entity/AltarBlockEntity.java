// Stand-in for the targeted mod's AltarBlockEntity: only the members this project calls or its mixins name.
package net.jrdemiurge.skyarena.block.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AltarBlockEntity extends BlockEntity {
    private static final Map<Player, BlockPos> activeAltarBlocks = new HashMap<>();
    private static final Map<Player, Long> playerMessageTimestamps = new HashMap<>();
    private int mobSpawnRadius;
    private int spawnDistanceFromPlayer;
    private boolean allowWaterAndAirSpawn;

    public AltarBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isAllowWaterAndAirSpawn() { return allowWaterAndAirSpawn; }
    public int getMobSpawnRadius() { return mobSpawnRadius; }
    public int getSpawnDistanceFromPlayer() { return spawnDistanceFromPlayer; }

    public List<BlockPos> findValidSpawnPositions(Level level, BlockPos center, Player player) {
        return new ArrayList<>();
    }

    public void updateSummonedMobs() {
    }
}
