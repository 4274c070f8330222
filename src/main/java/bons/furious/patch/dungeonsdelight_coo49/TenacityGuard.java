/*
 * Reports when a Tenacity interval minus twice the amplifier is zero, so the caller can count that
 * tick as an effect tick instead of dividing by zero. Both the check and its one-time log depend
 * on a system property.
 */
package bons.furious.patch.dungeonsdelight_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Treats a Tenacity interval that would divide by zero as an effect tick.
 */
public final class TenacityGuard {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.dungeonsdelightTenacityZeroGuard", "true"));

    private static volatile boolean announced;

    private TenacityGuard() {}

    public static boolean zeroDivisor(int applyInterval, int amplifier) {
        // Example: interval 4 and amplifier 2 give 4 - 2*2 = 0, so this returns true.
        if (!enabled || applyInterval - amplifier * 2 != 0) {
            return false;
        }
        // The unlocked read avoids the lock once logging is done; the recheck inside announce
        // keeps the log to one line across threads.
        if (!announced) {
            announce(applyInterval, amplifier);
        }
        return true;
    }

    private static synchronized void announce(int interval, int amplifier) {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: dungeonsdelight_tenacity_zero_interval_guard: "
                + "Tenacity {} with interval {} would divide by zero; treated as an "
                + "effect tick instead of crashing", amplifier + 1, interval);
    }
}
