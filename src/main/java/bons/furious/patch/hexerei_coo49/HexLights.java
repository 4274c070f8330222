package bons.furious.patch.hexerei_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Two levers on Hexerei's dynamic lights:
 * <ul>
 *   <li>{@code hexerei_empty_light_scan_fast_path}: the light source scan
 *       answers at once while the mirrored source count is zero</li>
 *   <li>{@code hexerei_dynamic_lights_off}: the bundled dynamic light
 *       updates are switched off</li>
 * </ul>
 * Both are on unless the system property
 * {@code bons_and_furious.hexereiEmptyLightScanFastPath} or
 * {@code bons_and_furious.hexereiDynamicLightsOff} is {@code false}.
 */
public final class HexLights {

    static final String FAST_KEY = "hexerei_empty_light_scan_fast_path";
    static final String OFF_KEY = "hexerei_dynamic_lights_off";

    public static volatile boolean fastPath = flag("hexereiEmptyLightScanFastPath");
    public static volatile boolean lightsOff = flag("hexereiDynamicLightsOff");

    /** Counters, kept only when the {@code .count} property is set. */
    static final boolean COUNT = Boolean.getBoolean(
        "bons_and_furious.hexereiEmptyLightScanFastPath.count");
    /**
     * Plain longs, not atomic, so counts from racing threads may be lost.
     */
    public static long fastAnswers;
    public static long mirrorWrites;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Volatile, so a count written by mirror on one thread is seen by noSources on another.
     */
    private static volatile int sources;
    /**
     * Both flags are read without a lock as a cheap skip. announce rechecks them under its lock,
     * so each message is logged once.
     */
    private static boolean announcedFast;
    private static boolean announcedOff;

    private HexLights() {}

    private static boolean flag(String name) {
        // Only "false" in any case switches a lever off. A missing property or any other value
        // leaves it on.
        return !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious." + name, "true"));
    }

    /** Records the current number of light sources. */
    public static void mirror(int size) {
        sources = size;
        if (COUNT) {
            mirrorWrites++;
        }
    }

    /** The last recorded number of light sources. */
    public static int mirrored() {
        return sources;
    }

    /** True when the fast path is on and no light source is recorded. */
    public static boolean noSources() {
        // sources starts at 0, so before the first mirror call this answers true.
        if (fastPath && sources == 0) {
            if (COUNT) {
                fastAnswers++;
            }
            if (!announcedFast) {
                announce(true);
            }
            return true;
        }
        return false;
    }

    /** Passes the original answer through unless the dynamic lights are off. */
    public static boolean shouldUpdate(boolean original) {
        if (!lightsOff) {
            return original;
        }
        if (!announcedOff) {
            announce(false);
        }
        // While the lights are off the original answer is ignored and every update is refused.
        return false;
    }

    private static synchronized void announce(boolean fast) {
        if (fast && !announcedFast) {
            announcedFast = true;
            LOGGER.info(
                "Bons and Furious: {}: Hexerei's dynamic light scans answer at once while it has no light source",
                FAST_KEY);
        } else if (!fast && !announcedOff) {
            announcedOff = true;
            LOGGER.info("Bons and Furious: {}: Hexerei's bundled dynamic lights are off",
                OFF_KEY);
        }
    }
}
