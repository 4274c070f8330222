/*
 * Wraps the one updateTrackingEntities call in CrimsonMoon's tick so PeyroAuras decides, on each
 * tick, whether it runs.
 */
package bons.furious.mixin.peyroscythe_coo49;

import bons.furious.patch.peyroscythe_coo49.PeyroAuras;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

/**
 * Skips the aura's {@code updateTrackingEntities()} call in {@code tick()}
 * whenever {@link PeyroAuras#clientTracking} returns true.
 */
@Mixin(targets = "com.rinko1231.peyroscythe.spellentity.CrimsonMoon", remap = false)
public abstract class PeyroCrimsonMoonServerOnlyMixin {

    /**
     * With require and allow both 1, loading fails unless tick has exactly one such call.
     */
    @WrapOperation(
        method = "tick()V",
        at = @At(value = "INVOKE", target = "Lcom/rinko1231/peyroscythe/spellentity/CrimsonMoon;updateTrackingEntities()V"),
        require = 1, allow = 1)
    private void bons$peyroscytheCoo49CrimsonMoonTracking(@Coerce Object aura, Operation<Void> original) {
        // The entity arrives as an Object through @Coerce; returning skips only this call, and the
        // rest of tick still runs.
        if (PeyroAuras.clientTracking(aura)) return;
        // Otherwise the wrapped call runs unchanged on the same entity.
        original.call(aura);
    }
}
