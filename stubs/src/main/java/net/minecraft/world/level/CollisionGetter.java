// Stand-in for Minecraft's CollisionGetter: only the members this project calls or its mixins name.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter extends BlockGetter {
    default BlockGetter getChunkForCollisions(int chunkX, int chunkZ) { return null; }

    default Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        // Builds the whole list whenever iterator() is called, over only the cells the box covers;
        // Minecraft iterates lazily and also checks a one-block border for oversized shapes.
        return () -> {
            List<VoxelShape> shapes = new ArrayList<>();
            CollisionContext context = CollisionContext.of(entity);
            VoxelShape boxShape = Shapes.create(box);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                    for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
                        BlockGetter chunk = getChunkForCollisions(x >> 4, z >> 4);
                        if (chunk == null) continue;
                        VoxelShape shape = chunk.getBlockState(pos.set(x, y, z)).getCollisionShape(this, pos, context).move(x, y, z);
                        if (Shapes.joinIsNotEmpty(shape, boxShape, BooleanOp.AND)) shapes.add(shape);
                    }
                }
            }
            return shapes.iterator();
        };
    }
}
