package bons.furious.patch.xaeroworldmap_gpu_c49;

import bons.pure.config.PureConfig;

import org.apache.logging.log4j.LogManager;

/**
 * Backs xaeroworldmap_vram_poll_interval: World Map asks the driver for free video memory at most
 * once per configured interval.
 */
public final class VramPoll {

    /** Switch for xaeroworldmap_vram_poll_interval. */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.xaeroworldmapVramPollInterval", "true"));

    /** Queries the driver did not get. */
    public static long skipped;

    private static volatile boolean announced;

    /** Poll interval in ns; configured in ms (default 500). */
    private static final class Value {
        /**
         * The default 500 ms gives 500 × 1_000_000 = 500_000_000 ns.
         */
        static final long NS = 1_000_000L * PureConfig.intValue("xaeroworldmap_vram_poll_interval", 500, 1, 60_000);
    }

    private VramPoll() {}

    /** True when a query was already made less than one interval ago. */
    public static boolean skip(long lastQuery, boolean queried, long now) {
        // Without an earlier query, lastQuery is ignored and the query always goes through.
        if (!queried || now - lastQuery >= Value.NS) return false;
        skipped++;
        if (!announced) announce();
        return true;
    }

    /**
     * The method is synchronized and checks again, so two callers that both saw announced false
     * still log only once.
     */
    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LogManager.getLogger("Bons and Furious").info("Bons and Furious: xaeroworldmap_vram_poll_interval applies (World Map asks the driver for free video memory at most every " + Value.NS / 1_000_000 + " ms)");
    }
}
