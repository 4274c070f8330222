// Stand-in for the targeted mod's DDBlocks: only the members this project calls or its mixins name.
package com.kyanite.deeperdarker.content;

import net.minecraft.world.level.block.Block;

public class DDBlocks {
    public static Block CRYSTALLIZED_AMBER;
    public static Block ICE_LILY;
    public static Block ANCIENT_VASE;
}
