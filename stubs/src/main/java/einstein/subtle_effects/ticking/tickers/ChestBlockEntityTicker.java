// Stand-in for the targeted mod's ChestBlockEntityTicker: only the members this project calls or its mixins name.
package einstein.subtle_effects.ticking.tickers;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ChestBlockEntityTicker extends BlockPosTicker {
    private int ticksSinceLastAnimation;
    private int animationTicks;

    public ChestBlockEntityTicker(Level level, BlockPos pos) {
        super(level, pos);
    }

    public void positionedTick() {
    }

    public static boolean isUnderwater(Level level, BlockPos pos) {
        return false;
    }
}
