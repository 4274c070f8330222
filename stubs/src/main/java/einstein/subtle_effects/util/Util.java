// Stand-in for the targeted mod's Util: only the members this project calls or its mixins name.
package einstein.subtle_effects.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Util {
    public static boolean isSolidOrNotEmpty(Level level, BlockPos pos) {
        return false;
    }
}
