package bons.furious.patch.crittersandcompanions_coo49;

import bons.pure.config.PureConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * When {@code crittersandcompanions_food_scan_interval} is on, leaf insects and otters reuse their
 * dropped item search for {@link #INTERVAL} ticks instead of searching on every tick.
 */
public final class FoodScan {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.crittersandcompanionsFoodScanInterval", "true"));

    /** Ticks between dropped item searches for one entity; the default is four. */
    public static final int INTERVAL = PureConfig.intValue("crittersandcompanions_food_scan_interval", 4, 1, 200);

    private static volatile boolean announced;

    private FoodScan() {}

    /** {@code true} when the last search is recent enough to skip this one; a first search
     * ({@code Long.MIN_VALUE}) or a tick count that went backwards never skips. */
    public static boolean skip(long now, long lastSearch) {
        if (!enabled || lastSearch == Long.MIN_VALUE || now - lastSearch >= INTERVAL || now < lastSearch) {
            return false;
        }
        if (!announced) {
            announce();
        }
        return true;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: crittersandcompanions_food_scan_interval: idle otters"
                + " and leaf insects look for dropped food every {} ticks", INTERVAL);
    }
}
