package bons.furious.patch.mcreator_guards49;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Guards that keep MCreator entity animation handlers from running for entities that are not GeckoLib
 * entities.
 */
public final class AnimationGuards {

	static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Shared description of what the entity guards do. */
	static final String ENTITY = "the MCreator entity animation handler skips entities that are not GeckoLib entities";

	/**
	 * One guarded mod: a key, a toggle property, a filter, and a one-time announcement.
	 */
	public static final class Caller {
		/** Stable id of this patch. */
		public final String key;
		/** The system property that switches this guard off. */
		public final String flag;
		/** Whether this guard is active. */
		public volatile boolean enabled;
		/**
		 * Set on the first skipped event, before logging.
		 */
		private volatile boolean announced;
		/** Description of the behaviour this patch changes. */
		private final String what;

		Caller(String key, String camelName, String what) {
			this.key = key;
			this.flag = "bons_and_furious." + camelName;
			// Only "false", in any case, disables the guard. The property is read once here, but
			// the public field can be flipped later.
			this.enabled = !"false".equalsIgnoreCase(System.getProperty(this.flag, "true"));
			this.what = what;
		}

		/**
		 * Returns {@code null} for an exact {@link EntityTickEvent.Pre} whose entity is not a GeckoLib entity,
		 * so the handler skips it; otherwise returns the event unchanged.
		 */
		public EntityTickEvent.Pre filter(EntityTickEvent.Pre event) {
			// Disabled, or no event: hand it back so the handler runs as if unguarded.
			if (!this.enabled || event == null) return event;
			// Exact class match, so subclasses of Pre pass through untouched.
			if (event.getClass() != EntityTickEvent.Pre.class) return event;
			if (event.getEntity() instanceof GeoEntity) {
				return event;
			}
			if (!this.announced) this.announce();
			// null is the signal for the handler to skip this tick.
			return null;
		}

		private void announce() {
			this.announced = true;
			LOGGER.info("Bons and Furious: {} applies ({})", this.key, this.what);
		}
	}

	/**
	 * Toggled by bons_and_furious.armageddonAnimationEntityGuard.
	 */
	public static final Caller ARMAGEDDON = new Caller(
		"armageddon_animation_entity_guard", "armageddonAnimationEntityGuard",
		"Armageddon: " + ENTITY
	);

	private AnimationGuards() {
	}
}
