/*
 * Changes Level.tickBlockEntities so removals from the ticker list go through
 * TickerCompaction.Marks instead of Iterator.remove, and the list is compacted once after the
 * walk. The calls run in order: start replaces list.iterator, remove handles each removed ticker,
 * finish runs at return. One Marks object per level is created on the first walk and reused on
 * later ticks. With require = 0 either redirect may be absent without a load error.
 */
package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickerCompaction;

import java.util.Iterator;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/* ---------------------------------------------------------------------- */
/*  Ticker-list compaction.                                               */
/* ---------------------------------------------------------------------- */

@Mixin(value = Level.class, remap = false)
public abstract class LevelTickerCompactionMixin {

    /**
     * Null until the first redirected walk.
     */
    @Unique
    private TickerCompaction.Marks bons$tickerMarks;

    /** Starts the marked walk over the ticker list, creating the marks on first use. */
    @Redirect(method = "tickBlockEntities()V", require = 0,
            allow = 1,
            at = @At(value = "INVOKE", target = "Ljava/util/List;iterator()Ljava/util/Iterator;"))
    private Iterator<TickingBlockEntity> bons$startTickerWalk(final List<TickingBlockEntity> list) {
        TickerCompaction.Marks marks = this.bons$tickerMarks;
        // Created once and reused on every later tick of this level.
        if (marks == null) this.bons$tickerMarks = marks = new TickerCompaction.Marks();
        // The walk uses the iterator returned by marks, so the remove redirect receives that
        // iterator.
        return marks.start(list);
    }

    /** Removal goes through the marks when present, otherwise through the iterator as usual. */
    @Redirect(method = "tickBlockEntities()V", require = 0,
            allow = 1,
            at = @At(value = "INVOKE", target = "Ljava/util/Iterator;remove()V"))
    private void bons$keepRemovedTicker(final Iterator<?> iterator) {
        final TickerCompaction.Marks marks = this.bons$tickerMarks;
        // The null branch covers a walk that the start redirect did not reach, where vanilla's
        // iterator must remove directly.
        if (marks != null) marks.remove(iterator);
        else iterator.remove();
    }

    /** Compacts the list after the walk. */
    @Inject(method = "tickBlockEntities()V", at = @At("RETURN"))
    private void bons$compactTickers(final CallbackInfo ci) {
        final TickerCompaction.Marks marks = this.bons$tickerMarks;
        // Only runs once marks exist, so levels whose walk was never redirected skip compaction.
        if (marks != null) marks.finish();
    }
}
