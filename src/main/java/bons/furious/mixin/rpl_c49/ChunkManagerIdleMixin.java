package bons.furious.mixin.rpl_c49;

import bons.furious.patch.rpl_c49.RplIdleSkip;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import rbasamoyai.ritchiesprojectilelib.chunkloading.ChunkManager;

/** Skip the ChunkManager tick when it is idle. Once all four structures are empty we let one call
 * run as usual and latch; later calls that still find everything empty are cancelled and counted.
 * Any non-empty structure clears the latch. */
@Mixin(value = ChunkManager.class, remap = false)
public abstract class ChunkManagerIdleMixin {

    @Shadow @Final private LongOpenHashSet chunks;
    @Shadow @Final private LongArrayFIFOQueue queue;
    @Shadow @Final private LongOpenHashSet inQueue;
    @Shadow @Final private Long2IntOpenHashMap loaded;
    @Unique private boolean bons$rplC49Settled;

    @Inject(method = "tick(Lnet/minecraft/server/level/ServerLevel;)V", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$rplC49Head(ServerLevel level, CallbackInfo ci) {
        // All four structures must be empty, and the switch on, to count as idle. Turning the
        // switch off falls to the else branch and clears the latch, so a re-enable needs one full
        // run again.
        if (RplIdleSkip.enabled && this.loaded.isEmpty() && this.queue.isEmpty() && this.chunks.isEmpty() && this.inQueue.isEmpty()) {
            if (this.bons$rplC49Settled) {
                RplIdleSkip.skipped();
                ci.cancel();
            } else {
                // The first idle call is not cancelled; it runs the original tick once and only
                // arms the latch. Only a second consecutive idle call is skipped.
                this.bons$rplC49Settled = true;
            }
        } else {
            // Any queued, tracked or loaded chunk resets the latch, so the next idle spell again
            // gets one real tick before skipping.
            this.bons$rplC49Settled = false;
        }
    }
}
