/*
 * Changes TextureUploader.uploadTextures while UploadTimer is active. Each entry first polls
 * UploadTimer, and the method's glFinish call is replaced by a counter, so the upload no longer
 * blocks there until the GPU finishes.
 */
package bons.furious.mixin.xaeroworldmap_gpu_c49;

import bons.furious.patch.xaeroworldmap_gpu_c49.UploadTimer;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.map.graphics.TextureUploader;

@Mixin(value = TextureUploader.class, remap = false)
public abstract class WmUploadFinishMixin {

    @Inject(method = "uploadTextures", at = @At("HEAD"))
    private void bons$xaeroworldmapGpuC49Poll(CallbackInfo ci) {
        if (UploadTimer.active()) {
            UploadTimer.poll();
        }
    }

    /**
     * With the timer inactive, glFinish runs unchanged. With it active, the finish is only tallied
     * in UploadTimer.finishes.
     */
    @WrapOperation(method = "uploadTextures", at = @At(value = "INVOKE", target = "Lorg/lwjgl/opengl/GL11;glFinish()V"))
    private void bons$xaeroworldmapGpuC49Drain(Operation<Void> original) {
        if (UploadTimer.active()) {
            UploadTimer.finishes++;
            return;
        }
        original.call();
    }
}
