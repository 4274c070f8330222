// Stand-in for Minecraft's EnumProperty: only the members this project calls or its mixins name.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    public EnumProperty(String name) { super(name); }
}
