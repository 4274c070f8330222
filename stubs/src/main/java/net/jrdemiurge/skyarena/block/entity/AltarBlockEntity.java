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
        List<BlockPos> valid = new ArrayList<>();
        int r = mobSpawnRadius;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                BlockPos pos = center.offset(x, 0, z);
                if (x * x + z * z <= r * r && open(level, pos) && open(level, pos.above()) && open(level, pos.above(2))
                        && open(level, pos.offset(0, 0, -1)) && open(level, pos.offset(0, 0, 1))
                        && open(level, pos.offset(1, 0, 0)) && open(level, pos.offset(-1, 0, 0))
                        && (allowWaterAndAirSpawn || !level.isEmptyBlock(pos.below()))
                        && player.blockPosition().distSqr(pos) > spawnDistanceFromPlayer * spawnDistanceFromPlayer) {
                    valid.add(pos);
                }
            }
        }
        return valid;
    }

    private boolean open(Level level, BlockPos pos) {
        return allowWaterAndAirSpawn ? level.getBlockState(pos).getCollisionShape(level, pos).isEmpty() : level.isEmptyBlock(pos);
    }

    public void updateSummonedMobs() {
        List<? extends Player> players = level.players();
        if (!players.isEmpty()) findValidSpawnPositions(level, worldPosition, players.get(0));
    }
}
