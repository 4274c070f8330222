/*
 * Makes NativeImage implement SeamlessCapture.NativeImagePixels, exposing the native pixel-buffer
 * address held in its private pixels field through a plain interface cast.
 */
package bons.furious.mixin.fancymenu_capture_c49;

import bons.furious.patch.fancymenu_capture_c49.SeamlessCapture;

import com.mojang.blaze3d.platform.NativeImage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = NativeImage.class, remap = false)
public abstract class NativeImagePixelsMixin implements SeamlessCapture.NativeImagePixels {

    @Shadow private long pixels;

    @Override
    public long bons$fancymenuCaptureC49Pixels() {
        return pixels;
    }
}
