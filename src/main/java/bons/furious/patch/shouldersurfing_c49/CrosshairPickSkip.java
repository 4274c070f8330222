package bons.furious.patch.shouldersurfing_c49;

import com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing;
import com.github.exopandora.shouldersurfing.client.world.phys.ObjectPicker;
import com.github.exopandora.shouldersurfing.config.Config;
import com.github.exopandora.shouldersurfing.config.CrosshairConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Skips Shoulder Surfing's crosshair pick while its result cannot be shown: the
 * crosshair is not dynamic, the player is shoulder surfing with the stock object
 * picker, and the obstruction indicator is either disabled or only shown while
 * aiming and the player is not aiming.
 *
 * Any other configuration falls through to the stock path untouched. The switches
 * are read fresh on every call from {@link Config#CLIENT}.
 */
public final class CrosshairPickSkip {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.shouldersurfingIdleCrosshairPickSkip", "true"));

    private static volatile boolean announced;

    private CrosshairPickSkip() {
    }

    /**
     * Whether the crosshair pick is redundant for this call. {@code enabledDynamicCrosshair}
     * tells whether the crosshair is dynamic.
     */
    public static boolean skip(final IShoulderSurfing instance, final boolean enabledDynamicCrosshair) {

        if (!enabled || enabledDynamicCrosshair || !instance.isShoulderSurfing()) {

            return false;
        }

        // With a replaced object picker this patch steps aside.
        if (instance.getObjectPicker().getClass() != ObjectPicker.class) {

            return false;
        }

        final CrosshairConfig crosshair = Config.CLIENT.getCrosshairConfig();

        // With the obstruction indicator shown, the pick's result is consumed.
        if (crosshair.isObstructionIndicatorEnabled() && (instance.isAiming() || !crosshair.isObstructionIndicatorOnlyShownWhenAiming())) {

            return false;
        }

        if (!announced) {

            announced = true;
            LOGGER.info("Bons and Furious: shouldersurfing_idle_crosshair_pick_skip applies (no crosshair picks while their result cannot be shown)");
        }

        return true;
    }
}
