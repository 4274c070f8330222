package bons.furious.patch.mowziesmobs_client_c49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Patch {@value #KEY}: the Umvuthi sun layer leaves out the pose work on bones it does not
 * draw. {@link #skip} tells, per bone, whether the layer can pass over it.
 */
public final class LayerBoneScan {

    public static final String KEY = "mowziesmobs_umvuthana_layer_bone_test";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On by default; the system property set to false turns it off. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mowziesmobsUmvuthanaLayerBoneTest", "true"));

    private static volatile boolean announced;

    private LayerBoneScan() {
    }

    /**
     * Whether to leave this bone out: a named bone that is neither the drawn bone nor, when
     * given, the other drawn bone. A bone without a name is never left out.
     */
    public static boolean skip(GeoBone current, String drawn, String alsoDrawn) {
        // When off, every bone gets its pose work as stock.
        if (!enabled) {
            return false;
        }
        String name = current.getName();
        // A null alsoDrawn means only one bone is drawn. Names are compared with equals, so case
        // matters.
        if (name != null && !name.equals(drawn) && (alsoDrawn == null || !name.equals(alsoDrawn))) {
            // The activation line is logged on the first skipped bone, not when the patch is
            // enabled.
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: {} applies (the Umvuthi sun layer leaves out the"
                        + " pose work on bones it does not draw)", KEY);
            }
            return true;
        }
        return false;
    }

}
