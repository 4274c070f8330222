// Stand-in for Minecraft's Shapes: only the members this project calls or its mixins name.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;
import java.util.List;

public final class Shapes {
    private Shapes() {}

    private static final VoxelShape BLOCK = new ArrayVoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private static final VoxelShape EMPTY = new ArrayVoxelShape(List.of());

    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape empty() { return EMPTY; }

    public static VoxelShape create(AABB box) { return new ArrayVoxelShape(List.of(box)); }

    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        // Any op other than AND gives false here; Minecraft evaluates every BooleanOp over the
        // merged shapes.
        if (op != BooleanOp.AND || first.toAabbs() == null || second.toAabbs() == null) return false;
        for (AABB a : first.toAabbs()) for (AABB b : second.toAabbs()) if (a.intersects(b)) return true;
        return false;
    }

    public interface DoubleLineConsumer {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
