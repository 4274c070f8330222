/*
 * Holds the state shared by deferred tesla distance rebuilds: the dimension-to-network map, the on
 * and shadow flags, and counters of deferred changes and rebuilds. existing gives the network for
 * a server level's dimension, and null for a client level, a null level, or while no map is set.
 * deferred also logs a note the first time it runs.
 */
package bons.furious.patch.companions_coo49;

import dev.xylonity.companions.common.tesla.TeslaNetwork;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The level-to-network map and the counters for lazily rebuilt tesla distances.
 */
public final class TeslaDistances {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.companionsTeslaLazyDistances", "true"));

	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.companionsTeslaLazyDistances.shadow");

	public static final AtomicLong DEFERRED = new AtomicLong();
	public static final AtomicLong REBUILDS = new AtomicLong();

	public static volatile Map<ResourceKey<Level>, TeslaNetwork> networks;

	private static volatile boolean announced;

	private TeslaDistances() {
	}

	public static TeslaNetwork existing(Level level) {
		Map<ResourceKey<Level>, TeslaNetwork> n = networks;
		// The map is read once into a local, so a concurrent reassignment cannot slip in between
		// the null check and the lookup.
		return (n == null || level == null || level.isClientSide) ? null : n.get(level.dimension());
	}

	public static void deferred() {
		DEFERRED.incrementAndGet();
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: companions_tesla_lazy_distances: tesla network distances are rebuilt once per burst of changes");
		}
	}

	public static void rebuilt() {
		REBUILDS.incrementAndGet();
	}
}
