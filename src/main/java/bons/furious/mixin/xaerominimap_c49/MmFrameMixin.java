package bons.furious.mixin.xaerominimap_c49;

import bons.furious.patch.xaerominimap_c49.RadarPacing;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks each rendered frame for {@link RadarPacing}: a frame starts at the head of
 * {@code GameRenderer.render} and the radar rebuild moved after it runs at its return.
 */
@Mixin(value = GameRenderer.class, remap = false)
public abstract class MmFrameMixin {
    @Inject(method = "render(Lnet/minecraft/client/DeltaTracker;Z)V", at = @At("HEAD"), require = 1, allow = 1)
    private void bons$xaerominimapC49FrameStart(final CallbackInfo ci) {
        RadarPacing.frame();
    }

    @Inject(method = "render(Lnet/minecraft/client/DeltaTracker;Z)V", at = @At("RETURN"), require = 1)
    private void bons$xaerominimapC49FrameEnd(final CallbackInfo ci) {
        RadarPacing.afterFrame();
    }
}
