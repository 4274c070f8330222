// Stand-in for the targeted mod's GeyserManager: only the members this project calls or its mixins name.
package einstein.subtle_effects.ticking;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class GeyserManager {
    public static final Map<Object, List<BlockPos>> ACTIVE_GEYSERS = new HashMap<>();
    public static final Map<Object, List<BlockPos>> INACTIVE_GEYSERS = new HashMap<>();
}
