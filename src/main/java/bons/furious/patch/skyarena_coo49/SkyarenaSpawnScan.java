package bons.furious.patch.skyarena_coo49;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Support for the {@code skyarena_spawn_scan_lean} patch: the lean
 * open-position read, the activation counter and announcement, and the
 * per-thread shadow comparison of the lean sweep against the original.
 */
public final class SkyarenaSpawnScan {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Component id. */
    public static final String KEY = "skyarena_spawn_scan_lean";

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.skyarenaSpawnScanLean", "true"));

    /** Shadow: compare the lean sweep's list with the original's. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.skyarenaSpawnScanLean.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Lean-sweep activations. */
    public static final AtomicLong SWEEPS = new AtomicLong();

    /**
     * Kept per thread, so sweeps running on different threads cannot compare against each other's
     * lists.
     */
    private static final ThreadLocal<List<BlockPos>> KEPT = new ThreadLocal<>();

    private static volatile boolean announced;

    private SkyarenaSpawnScan() {
    }

    /** Whether the block at the position has an empty collision shape. */
    public static boolean open(Level level, BlockPos pos) {
        // An empty collision shape counts as open even when the block is not air, for example a
        // fluid.
        return level.getBlockState(pos)
                .getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Counts one lean sweep and logs the first one.
     */
    public static void announce() {
        // Counted on every sweep. The flag is a plain volatile check and set, not a lock.
        SWEEPS.incrementAndGet();
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Sky Arena's altar spawn-square sweep uses one "
                    + "reusable position)", KEY);
        }
    }

    /** Records the lean sweep's list for the following {@link #compare} on
     *  this thread. */
    public static void keep(List<BlockPos> ours) {
        KEPT.set(ours);
    }

    /**
     * Compares the kept lean list with the original's, counting the
     * comparison and logging the first disagreements.
     */
    public static void compare(List<BlockPos> original) {
        List<BlockPos> ours = KEPT.get();
        // Cleared before comparing, so a later compare without its own keep finds nothing rather
        // than a stale list.
        KEPT.remove();
        if (ours == null) {
            // Nothing was kept on this thread.
            return;
        }
        SHADOW_CHECKS.incrementAndGet();
        if (!ours.equals(original)) {
            final long n = SHADOW_MISMATCHES.incrementAndGet();
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: lean sweep {} squares, "
                        + "original {}", KEY, n, ours.size(), original == null ? -1 : original.size());
            }
        }
    }

}
