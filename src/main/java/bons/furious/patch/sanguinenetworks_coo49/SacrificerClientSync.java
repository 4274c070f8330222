package bons.furious.patch.sanguinenetworks_coo49;

import org.apache.logging.log4j.LogManager;

/**
 * sanguinenetworks_client_sync_no_remesh: a Virtual Sacrificer's slot change
 * no longer rebuilds the client's chunk sections.
 */
public final class SacrificerClientSync {

	/**
	 * On unless the property reads false in any letter case; any other value, or no property,
	 * leaves it on.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System
		.getProperty("bons_and_furious.sanguinenetworksClientSyncNoRemesh", "true"));

	/** Number of syncs that were left out. */
	public static long skipped;

	private static volatile boolean announced;

	private SacrificerClientSync() {
	}

	/**
	 * Counts a left-out sync and announces the switch once.
	 */
	public static void skipped() {
		skipped++;
		if (!announced) {
			announced = true;
			LogManager.getLogger("Bons and Furious").info(
				"Bons and Furious: {} applies (a Virtual Sacrificer's slot change no longer rebuilds the client's chunk sections)",
				"sanguinenetworks_client_sync_no_remesh"
			);
		}
	}
}
