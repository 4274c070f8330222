// Stand-in for the targeted mod's ModBlockTickers: only the members this project calls or its mixins name.
package einstein.subtle_effects.init;

import einstein.subtle_effects.ticking.tickers.Ticker;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ModBlockTickers {
    public static final Map<Predicate<BlockState>, BiFunction<Level, BlockPos, Ticker>> REGISTERED_SPECIAL = new HashMap<>();

    public static void init() {
    }
}
