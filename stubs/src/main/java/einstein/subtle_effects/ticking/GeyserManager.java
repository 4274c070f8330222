// Stand-in for the targeted mod's GeyserManager: only the members this project calls or its mixins name.
package einstein.subtle_effects.ticking;

import einstein.subtle_effects.ticking.tickers.geyser.GeyserType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class GeyserManager {
    public static final Map<Object, List<BlockPos>> ACTIVE_GEYSERS = new HashMap<>();
    public static final Map<Object, List<BlockPos>> INACTIVE_GEYSERS = new HashMap<>();

    public static void tick(Level level, BlockState state, BlockPos pos) {
        FluidState fluid = state.getFluidState();
        for (GeyserType type : GeyserType.values()) {
            List<?> spawnable = type.spawnableBlocks.get();
            if (spawnable.contains(state.getBlock()) || fluid != null && spawnable.contains(fluid.createLegacyBlock().getBlock())) {
                INACTIVE_GEYSERS.computeIfAbsent(type, t -> new ArrayList<>()).add(pos.immutable());
            }
        }
    }
}
