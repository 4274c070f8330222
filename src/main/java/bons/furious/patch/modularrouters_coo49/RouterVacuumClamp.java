package bons.furious.patch.modularrouters_coo49;

import org.apache.logging.log4j.LogManager;

/**
 * A vacuum module whose buffer already holds more than its regulator amount computes a
 * negative transfer amount; this clamps it to zero so the module takes nothing.
 */
public final class RouterVacuumClamp {
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.modularroutersVacuumNegativeSplitFix", "true"));

    private RouterVacuumClamp() {}

    private static volatile boolean announced;

    /**
     * The requested amount, or zero when it is negative and the fix is enabled.
     */
    public static int amount(int requested) {
        // Zero and positive amounts pass through. With the fix off, a negative amount is returned
        // unchanged.
        if (requested < 0 && enabled) {
            if (!announced) {
                // The message is logged on the first clamp only.
                announced = true;
                LogManager.getLogger("Bons and Furious").info("Bons and Furious: modularrouters_vacuum_negative_split_fix applies (a vacuum module whose buffer already holds more than its regulator amount takes nothing instead of duplicating the item on the ground)");
            }
            return 0;
        }
        return requested;
    }
}
