/*
 * Puts the same per-tick gate on GoldenBellEntity, using the PeyroAuras.clientTracking check that
 * the CrimsonMoon wrapper also calls.
 */
package bons.furious.mixin.peyroscythe_coo49;

import bons.furious.patch.peyroscythe_coo49.PeyroAuras;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

/**
 * Identical shape to {@link PeyroCrimsonMoonServerOnlyMixin}: skips the
 * aura's {@code updateTrackingEntities()} call in {@code tick()} whenever
 * {@link PeyroAuras#clientTracking} returns true.
 */
@Mixin(targets = "com.rinko1231.peyroscythe.spellentity.holy.GoldenBellEntity", remap = false)
public abstract class PeyroGoldenBellServerOnlyMixin {

    /**
     * The target names GoldenBellEntity as owner, so only calls made on that class in tick are
     * matched; with require and allow at 1, exactly one must exist.
     */
    @WrapOperation(
        method = "tick()V",
        at = @At(value = "INVOKE", target = "Lcom/rinko1231/peyroscythe/spellentity/holy/GoldenBellEntity;updateTrackingEntities()V"),
        require = 1, allow = 1)
    private void bons$peyroscytheCoo49GoldenBellTracking(@Coerce Object aura, Operation<Void> original) {
        // @Coerce lets the entity pass as an Object; a true result drops only this call, and the
        // rest of tick still runs.
        if (PeyroAuras.clientTracking(aura)) return;
        // On false, tracking updates run as before on the same entity.
        original.call(aura);
    }
}
