// Stand-in for the targeted mod's MapTintColorsHandler: only the members this project calls or its mixins name.
package net.mehvahdjukaar.supplementaries.common.misc.map_data;

import net.minecraft.world.level.block.Block;

public class MapTintColorsHandler {
    public static Block getSimilarColoredBlock(Block block) {
        return block;
    }
}
