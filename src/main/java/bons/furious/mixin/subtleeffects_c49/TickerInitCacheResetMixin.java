/*
 * Clears DisplayTickStateCache at the start of every ModBlockTickers.init call, so each ticker
 * registration starts from an invalidated cache; require and allow of 1 demand exactly one
 * injection into init.
 */
package bons.furious.mixin.subtleeffects_c49;

import bons.furious.patch.subtleeffects_c49.DisplayTickStateCache;

import einstein.subtle_effects.init.ModBlockTickers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ModBlockTickers.class, remap = false)
public abstract class TickerInitCacheResetMixin {

    @Inject(method = "init()V", at = @At("HEAD"), require = 1, allow = 1)
    private static void bons$seCacheReset(CallbackInfo ci) {
        DisplayTickStateCache.invalidate();
    }
}
