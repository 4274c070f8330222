/*
 * Hands the old-death sweep to CorpseSweeps instead of the thread the original method starts. The
 * injection fires just before that Thread is constructed, takes the level and the computed age
 * cutoff, submits them, and cancels so no thread is created. A head cancel by the interval mixin
 * on the same method stops this from running at all.
 */
package bons.furious.mixin.corpse_coo49;

import bons.furious.patch.corpse_coo49.CorpseSweeps;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(targets = "de.maxhenkel.corpse.events.DeathEvents", remap = false)
public abstract class CorpseSweepWorkerMixin {

    /**
     * CAPTURE_FAILHARD makes application fail if the locals here no longer match (int days, long
     * ageMillis).
     */
    @Inject(method = "deleteOldDeaths(Lnet/minecraft/server/level/ServerLevel;)V", at = @At(value = "NEW", target = "(Ljava/lang/Runnable;)Ljava/lang/Thread;"), cancellable = true, locals = LocalCapture.CAPTURE_FAILHARD, require = 1, allow = 1)
    private static void bons$corpseCoo49SweepWorker(ServerLevel level, CallbackInfo ci, int days, long ageMillis) {
        // When the worker path is off, the original code goes on to build and start its own
        // thread.
        if (!CorpseSweeps.workerEnabled) return;
        CorpseSweeps.submit(level, ageMillis);
        ci.cancel();
    }
}
