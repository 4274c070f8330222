/*
 * Hands TextureUploadBenchmark timing to UploadTimer while it is active. pre is cancelled in
 * favour of UploadTimer.start, and post is cancelled in favour of UploadTimer.end, which gets the
 * benchmark and the upload type. When UploadTimer reports replaying, post's own body runs instead:
 * its glFinish is counted rather than executed, and its timer result comes from
 * UploadTimer.replayNanos.
 */
package bons.furious.mixin.xaeroworldmap_gpu_c49;

import bons.furious.patch.xaeroworldmap_gpu_c49.UploadTimer;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.map.graphics.TextureUploadBenchmark;

@Mixin(value = TextureUploadBenchmark.class, remap = false)
public abstract class WmUploadTimerMixin {

    @Inject(method = "pre", at = @At("HEAD"), cancellable = true)
    private void bons$xaeroworldmapGpuC49Pre(CallbackInfo ci) {
        if (!UploadTimer.active()) {
            return;
        }
        UploadTimer.start();
        ci.cancel();
    }

    @Inject(method = "post", at = @At("HEAD"), cancellable = true)
    private void bons$xaeroworldmapGpuC49Post(int type, CallbackInfo ci) {
        // The replaying check comes first, so a post call made during replay falls through to the
        // original body, where the two wraps below apply. Without it, that call would be cancelled
        // and reach UploadTimer.end again.
        if (UploadTimer.replaying() || !UploadTimer.active()) {
            return;
        }
        UploadTimer.end((TextureUploadBenchmark) (Object) this, type);
        ci.cancel();
    }

    @WrapOperation(method = "post", at = @At(value = "INVOKE", target = "Lorg/lwjgl/opengl/GL11;glFinish()V"))
    private void bons$xaeroworldmapGpuC49PostFinish(Operation<Void> original) {
        if (UploadTimer.replaying()) {
            UploadTimer.finishes++;
            return;
        }
        original.call();
    }

    @WrapOperation(method = "post", at = @At(value = "INVOKE", target = "Lxaero/map/misc/Misc;timerResult()I"))
    private int bons$xaeroworldmapGpuC49PostTime(Operation<Integer> original) {
        return UploadTimer.replaying() ? UploadTimer.replayNanos() : original.call();
    }
}
