// Stand-in for the targeted mod's ChestBlockEntityTicker: only the members this project calls or its mixins name.
package einstein.subtle_effects.ticking.tickers;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * In this stub, positionedTick stops at the blocked check, isDouble stays false and isUnderwater
 * always returns false, while the mod tests for water.
 */
public class ChestBlockEntityTicker extends BlockPosTicker {
    private int ticksSinceLastAnimation;
    private int animationTicks;

    public ChestBlockEntityTicker(Level level, BlockPos pos) {
        super(level, pos);
    }

    public static void trySpawn(Level level, BlockPos pos, BlockState state) {
        if (level.getBlockEntity(pos) != null) {
            TickerManager.add(new ChestBlockEntityTicker(level, pos));
        }
    }

    @Override
    public void positionedTick() {
        boolean isDouble = false;
        BlockPos other = pos;
        if (ChestBlock.isChestBlockedAt(level, pos) || isDouble && ChestBlock.isChestBlockedAt(level, other)) {
            return;
        }
    }

    public static boolean isUnderwater(Level level, BlockPos pos) {
        return false;
    }
}
