package bons.furious.patch.vanilla_boat_fall;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Stops a boat that falls onto land from breaking into planks and sticks.
 *
 * <p>Default: on.
 */
public final class BoatFall {

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Only "false", in any case, turns it off.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.boatFallNoBreak", "true"));

	// The notice is logged only once.
	private static volatile boolean announced;

	private BoatFall() {}

	/**
	 * Whether the falling boat is kept instead of broken.
	 */
	public static boolean keep() {
		if (!enabled) return false;
		// The notice comes from the first call that keeps a boat; when disabled, nothing is
		// logged.
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: vanilla_boat_fall_no_break applies (a boat that falls onto "
					+ "land no longer breaks into planks and sticks)");
		}
		return true;
	}
}
