package bons.furious.patch.vanilla_move_checks;

import bons.pure.config.PureConfig;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * The movement-speed caps and the flying kick switch.
 */
public final class MoveChecks {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Any value other than "false", in any case, leaves the switch on, so a missing or misspelt
     * property keeps it on.
     */
    public static volatile boolean flyingKickOff = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.flyingKickOff", "true"));
    public static volatile boolean slack = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.movementCheckSlack", "true"));

    private MoveChecks() {
    }

    /** Resolved once, on first use. */
    private static final class Slack {
        /**
         * Holder class, so the config value is read and logged only on the first cap() or value()
         * call, not when MoveChecks loads.
         */
        static final double VALUE = PureConfig.doubleValue(
                "vanilla_movement_check_slack", 100.0, 1.0, 1000.0);

        static {
            LOGGER.info("Bons and Furious: vanilla_movement_check_slack applies (movement speed caps and the move tolerance x {})", VALUE);
        }
    }

    /**
     * Whether the "Flying is not enabled" kick was announced. While the switch is on,
     * flight is reported as allowed; one line goes to the log the first time a player
     * would have been kicked.
     */
    private static volatile boolean announcedKick;

    public static boolean flightAllowed(boolean allowed) {
        if (flyingKickOff && !allowed) {
            // Only the first suppressed kick is logged; later ones return true without a line.
            if (!announcedKick) {
                announcedKick = true;
                LOGGER.info("Bons and Furious: vanilla_flying_kick_off applies (no \"Flying is not enabled\" kick for hovering)");
            }
            return true;
        }
        return allowed;
    }

    /** The cap, with the slack applied while the switch is on. */
    public static float cap(float vanilla) {
        // The product is taken in double and then narrowed to float.
        return slack ? (float) (vanilla * Slack.VALUE) : vanilla;
    }

    /** Double overload. */
    public static double cap(double vanilla) {
        return slack ? vanilla * Slack.VALUE : vanilla;
    }

    /** The slack factor. */
    public static double value() {
        return Slack.VALUE;
    }
}
