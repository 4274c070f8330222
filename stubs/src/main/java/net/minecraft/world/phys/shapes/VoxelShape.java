// Stand-in for Minecraft's VoxelShape: only the members this project calls or its mixins name.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class VoxelShape {
    public boolean isEmpty() {
        List<AABB> boxes = toAabbs();
        return boxes != null && boxes.isEmpty();
    }

    public VoxelShape move(double x, double y, double z) {
        List<AABB> boxes = toAabbs();
        return boxes == null ? this : new ArrayVoxelShape(boxes.stream().map(b -> b.move(x, y, z)).toList());
    }

    /**
     * Null here, unlike Minecraft's list of boxes, so isEmpty gives false and move returns this.
     */
    public List<AABB> toAabbs() { return null; }

    public void forAllBoxes(Shapes.DoubleLineConsumer action) {
        List<AABB> boxes = toAabbs();
        if (boxes != null) for (AABB b : boxes) action.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) { return null; }
}
