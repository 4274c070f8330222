package bons.furious.patch.immersiveoptimization_c49;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code immersive_optimization_tick_front_cache}: Immersive Optimization's
 * {@code TickScheduler.shouldTick} keeps the last level's data and block-entity priorities in
 * front of its own lookups.
 */
public final class IoFrontCache {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch, read live. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.immersiveOptimizationTickFrontCache", "true"));

    /** Shadow verification: every kept answer is compared with a fresh lookup. Off by default. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.immersiveOptimizationTickFrontCache.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    private IoFrontCache() {}

    /** Logs once that kept answers are served. */
    public static void announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: immersive_optimization_tick_front_cache applies"
                    + " (Immersive Optimization's tick scheduler keeps the last level's data and priorities){}",
                    SHADOW ? " - shadow verification on" : "");
        }
    }

    /** Shadow check: does the fresh lookup still give the kept answer? */
    public static void shadow(Object kept, Object fresh, String what) {
        SHADOW_CHECKS.incrementAndGet();
        if (!Objects.equals(kept, fresh)) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            if (m <= 20) {
                LOGGER.warn("Bons and Furious: immersive_optimization_tick_front_cache shadow mismatch #{} for {}:"
                        + " kept {} vs fresh {}", m, what, kept, fresh);
            }
        }
    }
}
