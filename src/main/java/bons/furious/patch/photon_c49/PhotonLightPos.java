package bons.furious.patch.photon_c49;

import java.util.concurrent.atomic.LongAdder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code photon_light_pos_reuse}: a Photon tile particle reuses the last {@code BlockPos} of its
 * {@code updateLight} while its coordinates are unchanged.
 */
public final class PhotonLightPos {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch, read live. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.photonLightPosReuse", "true"));

    /** Reuses so far. */
    public static final LongAdder REUSED = new LongAdder();

    private static volatile boolean announced;

    private PhotonLightPos() {}

    /** Counts one reuse; the first one is announced in the log. */
    public static void reused() {
        REUSED.increment();
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: photon_light_pos_reuse applies (Photon tile particles reuse their light position)");
        }
    }
}
