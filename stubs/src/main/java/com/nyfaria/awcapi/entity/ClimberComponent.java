// Stand-in for the targeted mod's ClimberComponent: only the members this project calls or its mixins name.
package com.nyfaria.awcapi.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;

public class ClimberComponent {
    private final Mob mob;

    public ClimberComponent(Mob mob) {
        this.mob = mob;
    }

    // The climber's per-chunk view of the world (javac's ClimberComponent$1).
    static BlockGetter chunkView(BlockGetter getter) {
        return new BlockGetter() {
            @Override
            public BlockState getBlockState(BlockPos pos) { return getter.getBlockState(pos); }
        };
    }

    public void forEachCollisonBox(AABB box, Shapes.DoubleLineConsumer action) {
        CollisionGetter reader = new Reader(mob.level());
        reader.getBlockCollisions(mob, box).forEach(shape -> shape.forAllBoxes(action));
    }

    private record Reader(Level level) implements CollisionGetter {
        @Override
        public BlockGetter getChunkForCollisions(int chunkX, int chunkZ) {
            BlockGetter chunk = level.getChunkForCollisions(chunkX, chunkZ);
            return chunk == null ? null : chunkView(chunk);
        }

        @Override
        public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    }
}
