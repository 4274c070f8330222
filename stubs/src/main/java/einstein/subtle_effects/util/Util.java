// Stand-in for the targeted mod's Util: only the members this project calls or its mixins name.
package einstein.subtle_effects.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Util {
    public static boolean isSolidOrNotEmpty(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isSolidRender(level, pos) || !level.getFluidState(pos).isEmpty();
    }
}
