/*
 * Cancels the Goety Hostility client post-tick entity listener at its head whenever
 * GoetyMusicGates.skipHostility rules the ticking entity out. This mirrors the Goety gate but uses
 * its own predicate, and otherwise the listener runs normally.
 */
package bons.furious.mixin.goety_boss_music_gates;

import bons.furious.patch.goety_boss_music_gates.GoetyMusicGates;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.ratrod.goetyhostility.client.event.GHClientForgeEvents", remap = false)
public abstract class GoetyHostilityBossMusicGateMixin {

    /**
     * Cancelling at HEAD skips the entire method body. The rule that exactly one target must match
     * applies here as well.
     */
    @Inject(method = "onEntityTick(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Post;)V",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private static void bons$classGate(EntityTickEvent.Post event, CallbackInfo ci) {
        if (GoetyMusicGates.skipHostility(event.getEntity())) {
            ci.cancel();
        }
    }
}
