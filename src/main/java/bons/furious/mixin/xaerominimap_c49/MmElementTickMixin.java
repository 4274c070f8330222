package bons.furious.mixin.xaerominimap_c49;

import bons.furious.patch.xaerominimap_c49.EmptyElementSkip;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.minimap.MinimapProcessor;

/**
 * Ticks the element skip once per client tick, at the start of the minimap processor's tick.
 */
@Mixin(value = MinimapProcessor.class, remap = false)
public abstract class MmElementTickMixin {
    @Inject(method = "onClientTick()V", at = @At("HEAD"), require = 1, allow = 1)
    private void bons$xaerominimapC49ElementTick(final CallbackInfo ci) {
        EmptyElementSkip.tick();
    }
}
