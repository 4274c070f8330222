// Stand-in for Minecraft's DimensionType: only the members this project calls or its mixins name.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight) {
}
