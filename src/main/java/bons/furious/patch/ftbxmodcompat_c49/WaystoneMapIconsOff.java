/*
 * Decides whether to hide a Waystones marker on FTB Chunks' maps. When the switch is on, skip()
 * answers true, counts the skip and logs one info line on its first use; when off, it answers
 * false and counts nothing.
 */
package bons.furious.patch.ftbxmodcompat_c49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WaystoneMapIconsOff {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * This is on unless the system property equals "false" in any letter case, so a missing
     * property or any other value leaves it on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.ftbxmodcompatWaystoneMapIconsOff", "true"));

    public static long skipped;

    private static volatile boolean announced;

    private WaystoneMapIconsOff() {
    }

    // Whether a Waystones marker on FTB Chunks' maps should be skipped; counts every skip
    public static boolean skip() {
        if (!enabled) {
            return false;
        }

        skipped++;

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: ftbxmodcompat_waystone_map_icons_off applies (no Waystones markers on FTB Chunks' maps)");
        }

        return true;
    }
}
