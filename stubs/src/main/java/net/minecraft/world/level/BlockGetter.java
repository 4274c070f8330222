// Stand-in for Minecraft's BlockGetter: only the members this project calls or its mixins name.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    default BlockState getBlockState(BlockPos pos) { return null; }

    default FluidState getFluidState(BlockPos pos) { return null; }

    default BlockEntity getBlockEntity(BlockPos pos) { return null; }

    default BlockHitResult clip(ClipContext context) { return null; }

    default BlockHitResult clipWithInteractionOverride(Vec3 from, Vec3 to, BlockPos pos, VoxelShape shape, BlockState state) { return null; }

    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> step, Function<C, T> miss) {
        // Never calls step, only miss; Minecraft calls step per block along the line until one
        // returns non-null.
        return miss.apply(context);
    }
}
