// Stand-in for the targeted mod's SculkJawBlock: only the members this project calls or its mixins name.
package com.kyanite.deeperdarker.content.blocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class SculkJawBlock extends Block {
    public static Property<Boolean> BITING;
}
