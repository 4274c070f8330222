// Stand-in for Minecraft's DoubleBlockHalf: only the members this project calls or its mixins name.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
