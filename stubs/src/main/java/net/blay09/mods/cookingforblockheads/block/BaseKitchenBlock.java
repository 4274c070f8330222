// Stand-in for the targeted mod's BaseKitchenBlock: only the members this project calls or its mixins name.
package net.blay09.mods.cookingforblockheads.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class BaseKitchenBlock {
    public static final Property<Direction> FACING = new EnumProperty<>("facing");
}
