// Stand-in for Minecraft's Shapes: only the members this project calls or its mixins name.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private Shapes() {}

    public static VoxelShape block() { return null; }

    public static VoxelShape create(AABB box) { return null; }

    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) { return false; }

    public interface DoubleLineConsumer {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
