/*
 * Decides whether Tenacity acts on a given duration, using the player's own interval and the
 * amplifier. It logs once on the first call.
 */
package bons.furious.patch.dungeonsdelight_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Tenacity heal each player on their own interval.
 */
public final class TenacityIntervals {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.dungeonsdelightTenacityPerPlayer", "true"));

    private static volatile boolean announced;

    private TenacityIntervals() {}

    public static boolean tick(int duration, int amplifier, int ownInterval) {
        if (!announced) {
            announce();
        }
        int divisor = ownInterval - amplifier * 2;
        // Example: interval 10 and amplifier 1 give divisor 8, so durations 16 and 24 tick. A zero
        // divisor ticks on every call instead of throwing.
        return divisor == 0 || duration % divisor == 0;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: dungeonsdelight_tenacity_per_player_interval: "
                + "Tenacity heals each player on their own interval");
    }
}
