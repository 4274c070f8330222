package bons.furious.patch.powah_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code powah_zero_energy_push_skip}: a Powah block with no energy to push does not ask its neighbours to take any. Default ON.
 */
public final class PowahEnergyPush {
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.powahZeroEnergyPushSkip", "true"));

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static volatile boolean announced;

	private PowahEnergyPush() {}

	public static boolean idle(long howMuch) {
		// Zero or a negative amount counts as nothing to push. Only a positive amount goes on to
		// the neighbours.
		if (!enabled || howMuch > 0L) {
			return false;
		}

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: powah_zero_energy_push_skip applies (Powah blocks with nothing to give no longer ask their neighbours to take 0)");
		}

		return true;
	}
}
