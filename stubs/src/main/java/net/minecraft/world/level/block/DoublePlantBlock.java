// Stand-in for Minecraft's DoublePlantBlock: only the members this project calls or its mixins name.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoublePlantBlock extends Block {
    public static final EnumProperty<DoubleBlockHalf> HALF = new EnumProperty<>("half");
}
