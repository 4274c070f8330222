// Stand-in for the targeted mod's BlockPosTicker: only the members this project calls or its mixins name.
package einstein.subtle_effects.ticking.tickers;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class BlockPosTicker extends Ticker {
    protected final Level level;
    protected final BlockPos pos;

    public BlockPosTicker(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    @Override
    public void tick() {
        positionedTick();
    }

    public abstract void positionedTick();
}
