/*
 * Lets PersistentEntitySectionManager carry a TickPark.Router and wraps the chunk-status map put
 * in processPendingLoads, so each time a chunk's entity status is stored the router is triggered
 * for that chunk. The put keeps vanilla's behaviour and its return value; the trigger is added
 * after it.
 */
package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickPark;
import bons.furious.patch.vanilla_tick_lists.TickParkRouted;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/* ---------------------------------------------------------------------- */
/*  PersistentEntitySectionManager — entity data arriving re-wakes the    */
/*  chunk.                                                                */
/* ---------------------------------------------------------------------- */

@Mixin(value = PersistentEntitySectionManager.class, remap = false, priority = 1001)
public abstract class EntityManagerParkMixin implements TickParkRouted {

    /**
     * Null until set, so statuses stored before then trigger nothing.
     */
    @Unique
    private TickPark.Router bons$tickParkRouter;

    /**
     * Overwrites any earlier router; passing null stops the triggers.
     */
    @Override
    public void bons$setTickParkRouter(final TickPark.Router router) {
        this.bons$tickParkRouter = router;
    }

    /** When a chunk's entity status is stored, re-wake the chunk; the previous status is passed through unchanged. */
    @WrapOperation(method = "processPendingLoads()V",
            at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/longs/Long2ObjectMap;put(JLjava/lang/Object;)Ljava/lang/Object;"))
    private Object bons$entitiesLoaded(final Long2ObjectMap statuses, final long chunk, final Object status, final Operation<Object> original) {
        // The put runs first, so the new status is already in the map when the router sees the
        // chunk.
        final Object previous = original.call(statuses, chunk, status);
        final TickPark.Router r = this.bons$tickParkRouter;
        // chunk is the packed long key vanilla uses for the map.
        if (r != null) r.trigger(chunk);
        // Returning vanilla's previous value keeps processPendingLoads' own logic unchanged.
        return previous;
    }
}
