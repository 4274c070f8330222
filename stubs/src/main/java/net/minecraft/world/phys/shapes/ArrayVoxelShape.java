// Stand-in for Minecraft's ArrayVoxelShape: only the members this project calls or its mixins name.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class ArrayVoxelShape extends VoxelShape {
    private final List<AABB> boxes;

    ArrayVoxelShape(List<AABB> boxes) { this.boxes = boxes; }

    @Override
    public List<AABB> toAabbs() { return boxes; }
}
