/*
 * Throttles MapLimiter.updateAvailableVRAM for driver types 0 and 1 when VramPoll is enabled. Each
 * MapLimiter keeps its own last query time and a flag that is set after its first query.
 * VramPoll.skip weighs both against the current time, and when it says so the method returns
 * before querying.
 */
package bons.furious.mixin.xaeroworldmap_gpu_c49;

import bons.furious.patch.xaeroworldmap_gpu_c49.VramPoll;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.map.MapLimiter;

@Mixin(value = MapLimiter.class, remap = false)
public abstract class WmVramPollMixin {

    @Shadow
    private int driverType;

    @Unique
    private long bons$xaeroworldmapGpuC49LastQuery;

    @Unique
    private boolean bons$xaeroworldmapGpuC49Queried;

    @Inject(method = "updateAvailableVRAM", at = @At("HEAD"), cancellable = true)
    private void bons$xaeroworldmapGpuC49VramPoll(CallbackInfo ci) {
        if (!VramPoll.enabled || (driverType != 0 && driverType != 1)) {
            return;
        }
        long now = System.nanoTime();
        if (VramPoll.skip(bons$xaeroworldmapGpuC49LastQuery, bons$xaeroworldmapGpuC49Queried, now)) {
            ci.cancel();
            return;
        }
        // Both fields are recorded only when the original method is allowed to run, so the stored
        // time marks the last real query.
        bons$xaeroworldmapGpuC49Queried = true;
        bons$xaeroworldmapGpuC49LastQuery = now;
    }
}
