package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickPark;
import bons.furious.patch.vanilla_tick_lists.TickParkChunkMap;

import net.minecraft.server.level.ChunkMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/* ---------------------------------------------------------------------- */
/*  ChunkMap — the visible chunk holders.                                 */
/* ---------------------------------------------------------------------- */

/** The visible-holder lookup exposed to {@link TickPark}'s wake router. */
@Mixin(value = ChunkMap.class, remap = false)
public abstract class ChunkMapParkMixin implements TickParkChunkMap {

    /**
     * Stays null until a router is set; every hook checks for that.
     */
    @Unique
    private TickPark.Router bons$tickParkRouter;

    /** The chunk's visible holder, if any. */
    @Override
    public Object bons$visibleHolder(final long chunk) {
        // Returned as Object; null when the chunk has no visible holder.
        return ((ChunkMap) (Object) this).getVisibleChunkIfPresent(chunk);
    }

    @Override
    public void bons$setTickParkRouter(final TickPark.Router router) {
        this.bons$tickParkRouter = router;
    }

    /** After a promotion that changed the map, tell the router the holders changed. */
    @Inject(method = "promoteChunkMap()Z", at = @At("RETURN"))
    private void bons$holdersPromoted(final CallbackInfoReturnable<Boolean> cir) {
        final TickPark.Router r = this.bons$tickParkRouter;
        // Only a promotion that reports a change notifies the router; getReturnValueZ reads the
        // primitive result without boxing.
        if (r != null && cir.getReturnValueZ()) r.holdersChanged();
    }
}
