package bons.furious.patch.crittersandcompanions_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The switch of the {@code Behaviours.the(Class)} fast path, which answers from the registry's
 * {@code entries} map before the original lookup runs.
 */
public final class BehaviourFastPath {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.crittersandcompanionsBehaviourFastPath", "true"));

    private BehaviourFastPath() {}

    /** Run once from the static initializer of {@code Behaviours}. */
    public static void loaded() {
        if (enabled) {
            LOGGER.info("Bons and Furious: crittersandcompanions_behaviour_fast_path: the behaviour"
                    + " lookup answers from its entries map first");
        }
    }
}
