package bons.furious.patch.cataclysm_c49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The cataclysm_missile_local_fuse patch: on the server, the Wither Homing Missile counts its fuse
 * down in a field of its own instead of writing its synced entity data every tick.
 */
public final class MissileFuse {
    private static final String KEY = "cataclysm_missile_local_fuse";

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On unless the system property is "false". */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.cataclysmMissileLocalFuse", "true"));

    private static volatile boolean announced;

    private MissileFuse() {}

    /** Logs once that the local fuse applies. */
    public static void announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (the Wither Homing Missile counts its fuse down on the server without writing its synced data)", KEY);
        }
    }
}
