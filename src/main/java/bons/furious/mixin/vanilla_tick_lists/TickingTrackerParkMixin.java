/*
 * Adds a settable TickPark.Router to TickingTracker and triggers it from setLevel for chunks whose
 * new level counts as block ticking.
 */
package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickPark;
import bons.furious.patch.vanilla_tick_lists.TickParkRouted;

import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.TickingTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/* ---------------------------------------------------------------------- */
/*  TickingTracker — block-ticking levels re-wake their chunk.            */
/* ---------------------------------------------------------------------- */

/** Forwards every chunk set to a block-ticking level to the wake router. */
@Mixin(value = TickingTracker.class, remap = false)
public abstract class TickingTrackerParkMixin implements TickParkRouted {

    /**
     * Null until set; triggers are skipped until then.
     */
    @Unique
    private TickPark.Router bons$tickParkRouter;

    @Override
    public void bons$setTickParkRouter(final TickPark.Router router) {
        // Overwrites any earlier router.
        this.bons$tickParkRouter = router;
    }

    /**
     * HEAD sees the new level before vanilla stores it.
     */
    @Inject(method = "setLevel(JI)V", at = @At("HEAD"))
    private void bons$levelChanged(final long chunk, final int level, final CallbackInfo ci) {
        final TickPark.Router r = this.bons$tickParkRouter;
        // Levels that are not block ticking, such as a chunk moving away from players, trigger
        // nothing.
        if (r != null && ChunkLevel.isBlockTicking(level)) r.trigger(chunk);
    }
}
