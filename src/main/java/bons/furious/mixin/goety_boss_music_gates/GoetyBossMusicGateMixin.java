/*
 * Injects at the head of Goety's client post-tick entity listener. It cancels the whole handler
 * for any entity that GoetyMusicGates.skipGoety rules out, so none of the handler's per-entity
 * work runs for those entities, while all others tick through unchanged.
 */
package bons.furious.mixin.goety_boss_music_gates;

import bons.furious.patch.goety_boss_music_gates.GoetyMusicGates;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels Goety's client entity-tick music handler for entities that
 * {@link GoetyMusicGates#skipGoety} rules out.
 */
@Mixin(targets = "com.Polarice3.Goety.client.events.ClientEvents", remap = false)
public abstract class GoetyBossMusicGateMixin {

    /**
     * With require and allow both set to one, loading fails if this handler signature is missing
     * or matches more than once.
     */
    @Inject(method = "onEntityTick(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Post;)V",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private static void bons$classGate(EntityTickEvent.Post event, CallbackInfo ci) {
        if (GoetyMusicGates.skipGoety(event.getEntity())) {
            ci.cancel();
        }
    }
}
