// Stand-in for Minecraft's CubicSpline: only the members this project calls or its mixins name.
package net.minecraft.util;

public interface CubicSpline<C, I> {
}
