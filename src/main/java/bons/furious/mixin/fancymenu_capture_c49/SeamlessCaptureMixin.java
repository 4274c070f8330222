/*
 * Lets SeamlessWorldLoadingHandler hold a marker image in lastCapturedImage while SeamlessCapture
 * is still finishing a frame capture. The marker is later swapped for the real image. The
 * screenshot call goes to SeamlessCapture.capture, and reads of the field inside
 * captureFrameIfNeeded poll for a finished result. Saving forces any pending capture to finish
 * first, and clearing a marker drops the pending work instead of running the stock clear. All four
 * hooks share the shadowed static field and check isMarker before replacing it.
 */
package bons.furious.mixin.fancymenu_capture_c49;

import bons.furious.patch.fancymenu_capture_c49.SeamlessCapture;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import de.keksuccino.fancymenu.customization.global.SeamlessWorldLoadingHandler;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SeamlessWorldLoadingHandler.class, remap = false)
public abstract class SeamlessCaptureMixin {

    @Shadow private static NativeImage lastCapturedImage;

    @WrapOperation(
            method = "captureFrameIfNeeded(Lcom/mojang/blaze3d/pipeline/RenderTarget;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Screenshot;takeScreenshot(Lcom/mojang/blaze3d/pipeline/RenderTarget;)Lcom/mojang/blaze3d/platform/NativeImage;"),
            require = 1, allow = 1
    )
    private static NativeImage bons$fancymenuCaptureC49Take(
            RenderTarget target, Operation<NativeImage> original) {
        // If an earlier capture is still pending, it is finished and stored before the new
        // screenshot is requested.
        if (SeamlessCapture.isMarker(lastCapturedImage)) lastCapturedImage = SeamlessCapture.finishNow();
        return SeamlessCapture.capture(target, original);
    }

    @ModifyExpressionValue(
            method = "captureFrameIfNeeded(Lcom/mojang/blaze3d/pipeline/RenderTarget;)V",
            at = @At(value = "FIELD", target = "Lde/keksuccino/fancymenu/customization/global/SeamlessWorldLoadingHandler;lastCapturedImage:Lcom/mojang/blaze3d/platform/NativeImage;", opcode = Opcodes.GETSTATIC),
            require = 1, allow = 1
    )
    private static NativeImage bons$fancymenuCaptureC49Poll(NativeImage current) {
        if (!SeamlessCapture.isMarker(current)) return current;
        NativeImage done = SeamlessCapture.poll();
        // A null poll means the capture is not done yet, so the marker is returned unchanged and
        // the next read polls again.
        if (done == null) return current;
        lastCapturedImage = done;
        return done;
    }

    @Inject(method = "saveAndClearCapture", at = @At("HEAD"), require = 1, allow = 1)
    private static void bons$fancymenuCaptureC49Save(CallbackInfo cb) {
        if (SeamlessCapture.isMarker(lastCapturedImage)) lastCapturedImage = SeamlessCapture.finishNow();
    }

    @Inject(method = "clearLastCapturedImage()V", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private static void bons$fancymenuCaptureC49Clear(CallbackInfo cb) {
        // A real image or null falls through to the stock clear; only a marker is handled here.
        if (!SeamlessCapture.isMarker(lastCapturedImage)) return;
        SeamlessCapture.drop();
        lastCapturedImage = null;
        // The pending capture is already dropped and the field reset, so the stock clear body is
        // skipped.
        cb.cancel();
    }
}
