package bons.furious.patch.subtleeffects_c49;

import einstein.subtle_effects.ticking.GeyserManager;
import einstein.subtle_effects.ticking.tickers.TickerManager;
import einstein.subtle_effects.ticking.tickers.geyser.GeyserType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subtle Effects display tick, two layers:
 *
 * <ul>
 *   <li><b>State capture + reuse</b>: the sampled block state is captured and
 *   handed back once to a later state query for the same level, position and
 *   thread.</li>
 *   <li><b>Dead geyser skip</b>: when neither the block nor the fluid's block
 *   at a position is listed by any {@link GeyserType}, the geyser checks are
 *   skipped.</li>
 * </ul>
 */
public final class DisplayTickPlan {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.subtleeffectsDisplayTickStatePlan", "true"));

    /** Cross-check the capture-backed answer against a fresh state query. */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.subtleeffectsDisplayTickStatePlan.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static long reused;
    public static long geyserSkipped;

    private static volatile boolean announced;

    // capture: the level (weak - never pin a closed level), the thread, the
    // position, and the sampled state (null = none)
    private static WeakReference<Object> capLevel = new WeakReference<>(null);
    private static Thread capThread;
    private static long capPos;
    private static BlockState capState;

    private static GeyserType[] types;
    private static Field addQueue;

    private DisplayTickPlan() {
    }

    /** Records the sampled state for a later reuse at the same level and position. */
    public static void capture(Object level, BlockPos pos, BlockState state) {
        if (!enabled) {
            // Off also drops any capture, so nothing stale is handed out once the layer is turned
            // back on.
            capState = null;
            return;
        }
        // The weak reference is kept while the level is unchanged, so each capture does not
        // allocate a new one.
        if (capLevel.get() != level) {
            capLevel = new WeakReference<>(level);
        }
        capThread = Thread.currentThread();
        // Stored as a packed long, so a later change to a mutable pos object cannot move the key.
        capPos = pos.asLong();
        capState = state;
    }

    /**
     * The captured sample for this level+position, or null to query the state
     * (no capture, wrong level/position/thread, or layer off). A capture is
     * handed out at most once.
     */
    public static BlockState reuse(Object level, BlockPos pos) {
        BlockState s = capState;
        // The level == null test stops a null level from matching a capture whose level has been
        // collected (get() then returns null).
        if (s == null || !enabled || level == null || level != capLevel.get()
                || capThread != Thread.currentThread() || pos.asLong() != capPos) {
            return null;
        }
        // Cleared on hand-out, so one capture answers at most one query.
        capState = null;
        reused++;
        if (!announced) {
            announce();
        }
        return s;
    }

    /**
     * True when no geyser type can spawn at {@code pos}: neither the block nor
     * the fluid's legacy block is in any type's spawnable blocks.
     */
    public static boolean noGeyser(Level level, BlockPos pos) {
        if (!enabled) {
            return false;
        }
        GeyserType[] t = types;
        if (t == null) {
            // values() returns a fresh array, so it is cached. Two threads racing here store equal
            // arrays.
            types = t = GeyserType.values();
        }
        Block block = level.getBlockState(pos).getBlock();
        // For example, for a water fluid state this is the water block, so geysers listed by fluid
        // block still match.
        Block fluidBlock = level.getFluidState(pos).createLegacyBlock().getBlock();
        for (GeyserType type : t) {
            // The supplier is read on every call, so a list that changes between calls is still
            // honoured.
            List<?> listed = (List<?>) type.spawnableBlocks.get();
            if (listed.contains(block) || listed.contains(fluidBlock)) {
                return false; // a geyser can spawn: the stock checks run
            }
        }
        geyserSkipped++;
        if (!announced) {
            announce();
        }
        return true;
    }

    /** Count of the mod's geyser records: active, inactive, and queued in
     *  TickerManager.ADD_QUEUE (read reflectively; skipped if unreadable). */
    public static int geyserRecords() {
        int n = 0;
        for (java.util.List<?> l : GeyserManager.ACTIVE_GEYSERS.values()) n += l.size();
        for (java.util.List<?> l : GeyserManager.INACTIVE_GEYSERS.values()) n += l.size();
        try {
            if (addQueue == null) {
                // The field is looked up once and cached. On any failure, the queue is left out of
                // the count and the lookup is retried on the next call.
                var f = TickerManager.class
                        .getDeclaredField("ADD_QUEUE");
                f.setAccessible(true);
                addQueue = f;
            }
            n += ((java.util.List<?>) addQueue.get(null)).size();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        return n;
    }

    public static void shadowMismatch(String what) {
        long m = SHADOW_MISMATCHES.incrementAndGet();
        // Only the first 20 mismatches are logged.
        if (m <= 20) {
            LOGGER.warn("Bons and Furious: subtleeffects_display_tick_state_plan shadow mismatch"
                    + " #{}: {}", m, what);
        }
    }

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: subtleeffects_display_tick_state_plan applies (Subtle"
                + " Effects' display tick reuses the sampled block state and skips geyser checks"
                + " that cannot match)");
    }
}
