// Stand-in for the targeted mod's ComputeTargetCameraOffsetEventHandlerImpl: only the members this project calls or its mixins name.
package com.github.exopandora.shouldersurfing.client.event.handler;

import com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing;
import com.github.exopandora.shouldersurfing.api.client.world.phys.BlockCollisionPredicate;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ComputeTargetCameraOffsetEventHandlerImpl {
    public static class DynamicOffsets {
        private static BlockCollisionPredicate getBlockCollisionPredicate() {
            return (state, level, pos) -> false;
        }

        // One trace from the camera to the offset point; a hit pulls the offset in to it.
        public static Vec3 calcDynamicOffsets(Camera camera, Entity cameraEntity, BlockGetter level, Vec3 targetOffset) {
            Vector3f look = camera.getLookVector(), up = camera.getUpVector(), left = camera.getLeftVector();
            double x = targetOffset.x(), y = targetOffset.y(), z = targetOffset.z();
            Vec3 from = camera.getPosition();
            Vec3 to = from.add(up.x() * y + left.x() * x - look.x() * z, up.y() * y + left.y() * x - look.y() * z, up.z() * y + left.z() * x - look.z() * z);
            ClipContext context = new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, cameraEntity);
            BlockHitResult hit = IShoulderSurfing.getInstance().getObjectPicker().clip(level, context, getBlockCollisionPredicate());
            if (hit == null || hit.getType() == HitResult.Type.MISS) return targetOffset;
            double f = Math.sqrt(hit.getLocation().distanceToSqr(from) / to.distanceToSqr(from));
            return new Vec3(x * f, y * f, z * f);
        }
    }
}
