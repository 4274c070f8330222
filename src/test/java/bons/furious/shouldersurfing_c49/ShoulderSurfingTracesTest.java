package bons.furious.shouldersurfing_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.shouldersurfing_c49.CameraSweep;
import bons.furious.patch.shouldersurfing_c49.CrosshairPickSkip;
import com.github.exopandora.shouldersurfing.client.ShoulderSurfingImpl;
import com.github.exopandora.shouldersurfing.client.event.handler.ComputeTargetCameraOffsetEventHandlerImpl.DynamicOffsets;
import com.github.exopandora.shouldersurfing.client.renderer.CrosshairRenderer;
import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class ShoulderSurfingTracesTest {
    @Test
    void idleCrosshairIsNotPicked() {
        ShoulderSurfingImpl.getInstance().setShoulderSurfing(true);
        int[] reads = {0};
        Camera camera = new Camera() {
            @Override
            public Vec3 getPosition() { reads[0]++; return super.getPosition(); }
        };
        CrosshairRenderer renderer = new CrosshairRenderer();
        renderer.renderTick(camera, new Matrix4f(), new Matrix4f(), 1.0F);
        assertEquals(0, reads[0]);
        CrosshairPickSkip.enabled = false;
        try {
            renderer.renderTick(camera, new Matrix4f(), new Matrix4f(), 1.0F);
            assertEquals(1, reads[0]);
        } finally {
            CrosshairPickSkip.enabled = true;
        }
    }

    @Test
    void openSweepAnswersWithoutTracing() {
        VoxelShape empty = new VoxelShape() {
            @Override
            public boolean isEmpty() { return true; }
        };
        BlockState air = new BlockState(Blocks.AIR) {
            @Override
            public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) { return empty; }
        };
        int[] clips = {0};
        BlockGetter level = new BlockGetter() {
            @Override
            public BlockState getBlockState(BlockPos pos) { return air; }

            @Override
            public BlockHitResult clip(ClipContext context) {
                clips[0]++;
                return BlockHitResult.miss(context.getTo(), Direction.UP, BlockPos.ZERO);
            }
        };
        Vec3 offset = new Vec3(-0.75, 0.25, 4.0);
        Entity player = new Entity() {};
        assertEquals(offset, DynamicOffsets.calcDynamicOffsets(new Camera(), player, level, offset));
        assertEquals(0, clips[0]);
        CameraSweep.enabled = false;
        try {
            assertEquals(offset, DynamicOffsets.calcDynamicOffsets(new Camera(), player, level, offset));
            assertEquals(1, clips[0]);
        } finally {
            CameraSweep.enabled = true;
        }
    }
}
