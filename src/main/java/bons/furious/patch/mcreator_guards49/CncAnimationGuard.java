package bons.furious.patch.mcreator_guards49;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Critters n' Crawlers: skips the MCreator entity animation handler for entities that are not GeckoLib
 * entities.
 */
public final class CncAnimationGuard {

	static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static final String KEY = "cnc_animation_entity_guard";

	/**
	 * Read once at class initialisation. Only "false", in any case, turns it off, and the public
	 * field can be changed later.
	 */
	public static volatile boolean enabled = !"false"
		.equalsIgnoreCase(System.getProperty("bons_and_furious.cncAnimationEntityGuard", "true"));

	private static volatile boolean announced;

	private CncAnimationGuard() {
	}

	/**
	 * Returns {@code null} for an exact {@link EntityTickEvent.Pre} whose entity is not a GeckoLib entity;
	 * everything else is returned unchanged.
	 */
	public static EntityTickEvent.Pre filter(EntityTickEvent.Pre event) {
		if (!enabled || event == null) return event;
		// Only the exact Pre class is filtered; subclasses pass.
		if (event.getClass() != EntityTickEvent.Pre.class) return event;
		if (event.getEntity() instanceof GeoEntity) return event;
		// Logs on the first skipped event only.
		if (!announced) announce();
		return null;
	}

	private static void announce() {
		announced = true;
		LOGGER.info(
			"Bons and Furious: {} applies ({})", KEY,
			"Critters n' Crawlers: the MCreator entity animation handler skips entities that are not GeckoLib entities"
		);
	}
}
