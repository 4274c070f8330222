// Stand-in for the targeted mod's RotatableBlock: only the members this project calls or its mixins name.
package com.hrznstudio.titanium.block;

import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class RotatableBlock {
    public static final DirectionProperty FACING_ALL = new DirectionProperty("facing");
    public static final DirectionProperty FACING_HORIZONTAL = new DirectionProperty("subfacing");
}
