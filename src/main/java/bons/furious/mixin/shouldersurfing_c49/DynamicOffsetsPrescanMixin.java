/*
 * Puts CameraSweep in front of the shoulder camera's dynamic offset calculation. At method entry
 * CameraSweep.plan receives the camera, entity, level, target offset and block predicate. A
 * non-null answer becomes the method's result and the original body is skipped. A null answer lets
 * the original run, with each of its clip calls sent to CameraSweep.clip instead of the picker
 * directly.
 */
package bons.furious.mixin.shouldersurfing_c49;

import bons.furious.patch.shouldersurfing_c49.CameraSweep;

import com.github.exopandora.shouldersurfing.api.client.world.phys.BlockCollisionPredicate;
import com.github.exopandora.shouldersurfing.api.client.world.phys.IObjectPicker;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** DynamicOffsets.calcDynamicOffsets: CameraSweep.plan may answer up front, which cancels the method with
 * its result; when it returns null the original runs, with its clip() calls routed through CameraSweep.clip. */
@Mixin(targets = "com.github.exopandora.shouldersurfing.client.event.handler.ComputeTargetCameraOffsetEventHandlerImpl$DynamicOffsets", remap = false)
public abstract class DynamicOffsetsPrescanMixin {

    /**
     * Shadows the target's own predicate getter, so plan receives the same predicate the original
     * body would use.
     */
    @Shadow
    private static BlockCollisionPredicate getBlockCollisionPredicate() {
        throw new AssertionError();
    }

    /**
     * With require and allow both 1, application fails unless exactly one HEAD injection point
     * matches.
     */
    @Inject(
        method = "calcDynamicOffsets(Lnet/minecraft/client/Camera;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;",
        at = @At("HEAD"),
        cancellable = true,
        require = 1, allow = 1
    )
    private static void bons$shouldersurfingC49Prescan(Camera camera, Entity cameraEntity, BlockGetter level, Vec3 targetOffset, CallbackInfoReturnable<Vec3> cir) {
        // The predicate is fetched on every call, before plan runs, whether or not plan answers.
        Vec3 answer = CameraSweep.plan(camera, cameraEntity, level, targetOffset, getBlockCollisionPredicate());
        // Null from plan is the signal to fall through, so plan cannot itself return null as an
        // offset.
        if (answer != null) {
            cir.setReturnValue(answer);
        }
    }

    /**
     * With require and allow both 1, the original body must contain exactly one matching clip
     * call.
     */
    @Redirect(
        method = "calcDynamicOffsets(Lnet/minecraft/client/Camera;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;",
        at = @At(value = "INVOKE", target = "Lcom/github/exopandora/shouldersurfing/api/client/world/phys/IObjectPicker;clip(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/level/ClipContext;Lcom/github/exopandora/shouldersurfing/api/client/world/phys/BlockCollisionPredicate;)Lnet/minecraft/world/phys/BlockHitResult;"),
        require = 1, allow = 1
    )
    private static BlockHitResult bons$shouldersurfingC49Clip(IObjectPicker picker, BlockGetter level, ClipContext context, BlockCollisionPredicate predicate) {
        // The picker, level, context and predicate pass through unchanged, so CameraSweep.clip
        // decides whether to call the picker.
        return CameraSweep.clip(picker, level, context, predicate);
    }
}
