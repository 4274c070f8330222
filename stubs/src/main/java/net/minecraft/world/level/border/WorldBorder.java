// Stand-in for Minecraft's WorldBorder: only the members this project calls or its mixins name.
package net.minecraft.world.level.border;

public class WorldBorder {
    public double getDistanceToBorder(double x, double z) { return 0.0D; }
}
