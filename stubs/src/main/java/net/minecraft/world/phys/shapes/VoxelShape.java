// Stand-in for Minecraft's VoxelShape: only the members this project calls or its mixins name.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class VoxelShape {
    public boolean isEmpty() { return false; }

    public VoxelShape move(double x, double y, double z) { return this; }

    public List<AABB> toAabbs() { return null; }

    public void forAllBoxes(Shapes.DoubleLineConsumer action) {}

    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) { return null; }
}
