package bons.furious.patch.distanthorizons_light_check;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Switch for skipping Distant Horizons' per-call light section lock check.
 */
public final class LightCheck {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Skip the check unless the property is set to keep. */
    public static final boolean SKIP = !"keep".equalsIgnoreCase(
            System.getProperty("bons_and_furious.dhLightCheck", "skip"));

    /**
     * SKIP is final and read once when the class loads; only "keep" (any case) turns the skip off.
     */
    private static volatile boolean announced;

    private LightCheck() {}

    /** Logs once that the check is skipped; always returns true. */
    public static boolean announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: distanthorizons_light_section_lock_skip "
                    + "applies (Distant Horizons' per-call light section lock check "
                    + "is skipped; a threading bug in Distant Horizons would no "
                    + "longer throw)");
        }
        // Returning true lets the call sit inside a condition without changing its result.
        return true;
    }
}
