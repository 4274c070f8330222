package bons.furious.patch.powah_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code powah_idle_player_charge_skip}: a Player Transmitter or Battery with no per-slot rate or nothing left to give leaves the player's inventory alone.
 * Default ON.
 */
public final class PowahPlayerCharge {
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.powahIdlePlayerChargeSkip", "true"));

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static volatile boolean announced;

	private PowahPlayerCharge() {}

	public static boolean idle(long maxPerSlot, long maxTotal) {
		// Idle when either limit is zero or negative. For example, 100 per slot with 0 in total is
		// idle. Only two positive limits go on to charge.
		if (!enabled || maxPerSlot > 0L && maxTotal > 0L) {
			return false;
		}

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: powah_idle_player_charge_skip applies (an empty Player Transmitter or Battery leaves the player's inventory alone)");
		}

		return true;
	}
}
