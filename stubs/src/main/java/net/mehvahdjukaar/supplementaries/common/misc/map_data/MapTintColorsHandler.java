// Stand-in for the targeted mod's MapTintColorsHandler: only the members this project calls or its mixins name.
package net.mehvahdjukaar.supplementaries.common.misc.map_data;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;

public class MapTintColorsHandler {
    public static int lookups;

    public static Block getSimilarColoredBlock(Block block) {
        lookups++;
        return block;
    }

    public static class ColorData {
        private final Map<Integer, Block> colored = new HashMap<>();

        public void markColored(int x, int z, Block block) {
            colored.put(x << 8 | z, getSimilarColoredBlock(block));
        }
    }
}
