package bons.furious.patch.vanilla_lookup_loops;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * The gate for {@code BlockPos.betweenClosed} stepping counters instead of dividing a flat index
 * out per position.
 *
 * <p>Gated by {@code bons_and_furious.blockRangeCounters}.</p>
 */
public final class RangeCounters {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Default on; {@code -Dbons_and_furious.blockRangeCounters=false} runs the stock traversal. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.blockRangeCounters", "true"));

    /**
     * Integer overflow wraps this to Integer.MIN_VALUE (-2147483648).
     */
    public static final int STOCK = Integer.MAX_VALUE + 1;

    private static volatile boolean announced;

    private RangeCounters() {}

    /** Counter mode only while enabled and for a non-empty box. */
    public static boolean counterMode(int width, int height, int count) {
        // A zero or negative size for any dimension means an empty box, which keeps the stock
        // traversal and does not announce.
        if (!enabled || width <= 0 || height <= 0 || count <= 0) return false;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_block_range_counters applies (BlockPos.betweenClosed steps counters instead of dividing)");
        }
        return true;
    }
}
