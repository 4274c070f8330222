/*
 * Hands the private static PENDING_AURA_CHUNKS multimap of CommonEvents to WatchedChunkPurge.track
 * once, when the class is initialized. The shadowed field gives the static injection direct access
 * to it.
 */
package bons.furious.mixin.naturesaura_watch;

import bons.furious.patch.naturesaura_watch.WatchedChunkPurge;

import com.google.common.collect.SetMultimap;

import de.ellpeck.naturesaura.events.CommonEvents;

import java.util.UUID;

import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CommonEvents.class, remap = false)
public abstract class CommonEventsWatchMixin {

    // one-shot: once the static initializer has run, the pending-chunk multimap is handed to
    // WatchedChunkPurge
    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void bons$trackPending(CallbackInfo ci) {
        // Injected at RETURN of the static initializer because the field is only assigned there,
        // so at HEAD it would still be null.
        WatchedChunkPurge.track(PENDING_AURA_CHUNKS);
    }

    @Shadow
    @Final
    private static SetMultimap<UUID, ChunkPos> PENDING_AURA_CHUNKS;
}
