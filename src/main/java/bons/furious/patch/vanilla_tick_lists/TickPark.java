package bons.furious.patch.vanilla_tick_lists;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Parks the chunks whose scheduled ticks fail the ticking check, so {@code LevelTicks} stops testing
 * them on every walk, and puts them back when something may have made them tickable: the chunk
 * starts ticking, its ticking level becomes block-ticking, its entities load, or a promotion gives
 * it a visible holder. All calls come from the server thread.
 */
public final class TickPark {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Shadow mode: nothing is parked; each visit is only recorded, and a chunk that passes its check
     * while it would still be parked (no wake came) is counted as a mismatch.
     */
    public static volatile boolean SHADOW;

    public static final AtomicLong SHADOW_VISITS = new AtomicLong();

    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private TickPark() {}

    /** One per level: passes the wake signals to the level's parks. */
    public static final class Router {
        private final Parked[] parks;

        Router(final Parked... parks) {
            this.parks = parks;
        }

        /** Wakes the chunk in every park. */
        public void trigger(final long chunk) {
            for (final Parked p : this.parks) p.wake(chunk);
        }

        /** A promotion changed the visible holders: wakes the parked chunks that now have one. */
        public void holdersChanged() {
            for (final Parked p : this.parks) p.wakeVisible();
        }
    }

    /** One per {@code LevelTicks}: its parked chunks. */
    public static final class Parked {
        private final TickParkChunkMap chunkMap;
        /** Parked during the current walk; still in the schedule until the next walk starts. */
        private final LongOpenHashSet pending = new LongOpenHashSet();
        /** Out of the schedule, with the next-tick time they had. */
        private final Long2LongOpenHashMap parked = new Long2LongOpenHashMap();
        /** Parked chunks to put back when the next walk starts. */
        private final LongOpenHashSet woken = new LongOpenHashSet();
        /** Parked (or pending) chunks that had no visible holder when parked. */
        private final LongOpenHashSet hidden = new LongOpenHashSet();
        /** Shadow mode: the chunks that would be parked. */
        private final LongOpenHashSet shadowParked = new LongOpenHashSet();

        Parked(final TickParkChunkMap chunkMap) {
            this.chunkMap = chunkMap;
        }

        /**
         * Takes a chunk whose check failed out of later walks. Runs while the schedule is being
         * iterated, so the chunk only becomes pending; {@link #beforeWalk} takes it out.
         */
        public void park(final long chunk, final Long2LongMap next) {
            this.pending.add(chunk);
            if (this.chunkMap.bons$visibleHolder(chunk) == null) this.hidden.add(chunk);
        }

        /** At the head of a walk: puts the woken chunks back with their times, then parks the pending ones. */
        public void beforeWalk(final Long2LongMap next) {
            if (!this.woken.isEmpty()) {
                for (final LongIterator it = this.woken.iterator(); it.hasNext(); ) {
                    final long chunk = it.nextLong();
                    if (this.parked.containsKey(chunk)) next.put(chunk, this.parked.remove(chunk));
                }
                this.woken.clear();
            }
            if (!this.pending.isEmpty()) {
                for (final LongIterator it = this.pending.iterator(); it.hasNext(); ) {
                    final long chunk = it.nextLong();
                    // A chunk that left the schedule since (its ticks ran out) has nothing to park.
                    if (next.containsKey(chunk)) this.parked.put(chunk, next.remove(chunk));
                    else this.hidden.remove(chunk);
                }
                this.pending.clear();
            }
        }

        /** Puts the chunk back into the schedule at once (its container is being added). */
        public void unparkNow(final Long2LongMap next, final long chunk) {
            if (this.parked.containsKey(chunk)) next.put(chunk, this.parked.remove(chunk));
            forget(chunk);
        }

        /** Drops the chunk's park state (its container is removed or rescheduled). */
        public void forget(final long chunk) {
            this.parked.remove(chunk);
            this.pending.remove(chunk);
            this.woken.remove(chunk);
            this.hidden.remove(chunk);
            this.shadowParked.remove(chunk);
        }

        /** Shadow mode: records the visit and its answer, and parks nothing. */
        public void shadowVisit(final long chunk, final boolean answer, final Long2LongMap next) {
            SHADOW_VISITS.incrementAndGet();
            if (!answer) {
                this.shadowParked.add(chunk);
                if (this.chunkMap.bons$visibleHolder(chunk) == null) this.hidden.add(chunk);
                return;
            }
            this.hidden.remove(chunk);
            if (this.shadowParked.remove(chunk)) {
                final long m = SHADOW_MISMATCHES.incrementAndGet();
                if (m <= 20) LOGGER.warn("Bons and Furious: vanilla_tick_lists shadow mismatch #{}: chunk {} became tickable with no wake",
                        m, chunk);
            }
        }

        /** A wake for the chunk: a pending park is dropped, a parked chunk goes back at the next walk. */
        void wake(final long chunk) {
            this.pending.remove(chunk);
            this.hidden.remove(chunk);
            this.shadowParked.remove(chunk);
            if (this.parked.containsKey(chunk)) this.woken.add(chunk);
        }

        /** Wakes the parked (or, in shadow mode, would-be parked) chunks that had no visible holder and now have one. */
        void wakeVisible() {
            if (this.hidden.isEmpty()) return;
            final long[] chunks = this.hidden.toLongArray();
            for (final long chunk : chunks) {
                if (this.chunkMap.bons$visibleHolder(chunk) != null) wake(chunk);
            }
        }
    }
}
