/*
 * Hooks ParticleEngine.setLevel and hands the engine itself to SmartParticlesHeap.levelChanged
 * before the method body runs.
 */
package bons.furious.mixin.smartparticles_heap;

import bons.furious.patch.smartparticles_heap.SmartParticlesHeap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Notifies the SmartParticles heap helper when the particle engine's level
 * changes.
 */
@Mixin(value = ParticleEngine.class, remap = false)
public abstract class ParticleEngineHeapClearMixin {

    /**
     * At HEAD the engine has not yet applied the new level, so the helper sees it in its previous
     * state.
     */
    @Inject(method = "setLevel", at = @At("HEAD"))
    private void bons$clearSmartParticlesHeap(ClientLevel level, CallbackInfo ci) {
        // this is the ParticleEngine instance the mixin is merged into.
        SmartParticlesHeap.levelChanged(this);
    }
}
