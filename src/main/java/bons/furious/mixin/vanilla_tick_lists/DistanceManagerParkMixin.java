package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickParkDistanceManager;

import net.minecraft.server.level.DistanceManager;
import net.minecraft.server.level.TickingTracker;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/* ---------------------------------------------------------------------- */
/*  DistanceManager — the ticking tracker for the wake router.            */
/* ---------------------------------------------------------------------- */

/** The ticking tracker exposed to the tick park's wake router. */
@Mixin(value = DistanceManager.class, remap = false)
public abstract class DistanceManagerParkMixin implements TickParkDistanceManager {

    /**
     * The tracker this distance manager updates, not a copy held by this mixin.
     */
    @Shadow
    @Final
    private TickingTracker tickingTicketsTracker;

    /** The ticking tracker, typed loosely. */
    @Override
    public Object bons$tickingTracker() {
        // Typed as Object, so callers must cast it to TickingTracker to use it.
        return this.tickingTicketsTracker;
    }
}
