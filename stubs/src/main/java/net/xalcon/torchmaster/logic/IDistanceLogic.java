// Stand-in for the targeted mod's IDistanceLogic: only the members this project calls or its mixins name.
package net.xalcon.torchmaster.logic;

import net.minecraft.core.BlockPos;

public interface IDistanceLogic {
    IDistanceLogic Cubic = (x, y, z, pos, radius) -> Math.abs(x - (pos.getX() + 0.5)) <= radius
            && Math.abs(y - (pos.getY() + 0.5)) <= radius && Math.abs(z - (pos.getZ() + 0.5)) <= radius;

    boolean isPositionInRange(double x, double y, double z, BlockPos pos, int radius);
}
