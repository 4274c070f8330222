package bons.furious.patch.vanilla_unload_safety;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.bytes.ByteArrayList;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Keeps entity unload listeners from changing the entity unload set while it is walked: while a walk is live,
 * changes to the set are queued and applied in order once the outermost walk ends.
 *
 * <p>Lever: {@code -Dbons_and_furious.entityUnloadSnapshot=false|true}. Walks are depth counted; queued changes are
 * applied only when the outermost walk ends.
 */
public final class UnloadSnapshot {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Only the value "false", in any case, turns this off; an absent or other value leaves it on.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.entityUnloadSnapshot", "true"));

    /** Shadow mode: nothing is deferred, it only detects and logs whether a listener changed the unload set while
     *  a walk read from it. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.entityUnloadSnapshot.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** Status changes deferred to the end of a walk and applied in order. */
    public static final AtomicLong DEFERRED = new AtomicLong();

    public static final byte ADD = 1;
    public static final byte REMOVE = 2;

    private static volatile boolean announced;

    private UnloadSnapshot() {}

    /** The state of one unload walk and the changes queued during it. */
    public static final class Walk {
        int depth;
        boolean shadowTouched;
        /** Parallel arrays: key + op, applied in the order they were queued. */
        final LongArrayList keys = new LongArrayList();
        final ByteArrayList ops = new ByteArrayList();

        public void begin() {
            depth++;
        }

        public void end(final LongSet chunksToUnload) {
            // Inner ends only lower the depth; the queue is applied once, when the outermost walk
            // ends.
            if (--depth > 0) {
                return;
            }
            // An extra end leaves depth negative; resetting it to zero lets the next begin open a
            // fresh walk.
            depth = 0;
            if (SHADOW) {
                SHADOW_CHECKS.incrementAndGet();
                if (shadowTouched) {
                    shadowTouched = false;
                    final long m = SHADOW_MISMATCHES.incrementAndGet();
                    if (m <= 20L) {
                        LOGGER.warn("Bons and Furious: vanilla_entity_unload_snapshot shadow #{}: a listener changed the entity unload set while it was walked (stock walks a changing set)", m);
                    }
                }
                // Shadow mode never queues, so there is nothing to apply.
                return;
            }
            final int n = this.keys.size();
            if (n == 0) {
                return;
            }
            // Queue order decides the result: ADD then REMOVE of one key leaves it out, REMOVE
            // then ADD leaves it in.
            for (int i = 0; i < n; i++) {
                final long key = this.keys.getLong(i);
                // Any op other than ADD is applied as a removal.
                if (this.ops.getByte(i) == ADD) {
                    chunksToUnload.add(key);
                } else {
                    chunksToUnload.remove(key);
                }
            }
            this.keys.clear();
            this.ops.clear();
            DEFERRED.addAndGet(n);
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: vanilla_entity_unload_snapshot acts ({} chunk status changes made by entity unload listeners during the unload walk were applied after it)", n);
            }
        }

        /** Defers one set change to the end of the walk. Returns whether the caller must skip the direct change. */
        public boolean defer(final byte op, final long key) {
            // Outside a walk the caller changes the set itself.
            if (this.depth <= 0) {
                return false;
            }
            if (SHADOW) {
                this.shadowTouched = true;
                // Returns false so the direct change still happens; the flag is only counted at
                // the end.
                return false;
            }
            this.keys.add(key);
            this.ops.add(op);
            return true;
        }

        public int queued() {
            return this.keys.size();
        }
    }
}
