/*
 * Lets a call to the corpse mod's old-death sweep be dropped outright. The injection runs at the
 * head of deleteOldDeaths and cancels the whole method when interval gating is on and
 * CorpseSweeps.dropByInterval says this level should skip.
 */
package bons.furious.mixin.corpse_coo49;

import bons.furious.patch.corpse_coo49.CorpseSweeps;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "de.maxhenkel.corpse.events.DeathEvents", remap = false)
public abstract class CorpseSweepIntervalMixin {

    @Inject(method = "deleteOldDeaths(Lnet/minecraft/server/level/ServerLevel;)V", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private static void bons$corpseCoo49SweepInterval(ServerLevel level, CallbackInfo ci) {
        // Short-circuit order matters: while the flag is off, dropByInterval is never called.
        if (CorpseSweeps.intervalEnabled && CorpseSweeps.dropByInterval(level)) {
            ci.cancel();
        }
    }
}
