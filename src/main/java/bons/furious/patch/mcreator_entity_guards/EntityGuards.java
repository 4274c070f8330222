package bons.furious.patch.mcreator_entity_guards;

import com.mojang.logging.LogUtils;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Shared logic of the MCreator target patches: the switch, the announcement, the {@link #KEY} key
 * and the filter.
 * The verification of the installed code lives in {@link TargetGuards}.
 */
public final class EntityGuards {

	static final Logger LOGGER = LogUtils.getLogger();

	public static final String KEY = "mcreator_animation_entity_guard";

	public static volatile boolean enabled;

	private static volatile boolean announced;

	static {
		enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mcreatorAnimationEntityGuard", "true"));
	}

	private EntityGuards() {
	}

	/**
	 * @return {@code null} if the animation handler must not be called.
	 */
	public static EntityTickEvent.Pre filter(EntityTickEvent.Pre event) {
		// Only the exact EntityTickEvent.Pre class is filtered; subclasses, null and a disabled
		// switch pass the event through.
		if (!enabled || event == null || event.getClass() != EntityTickEvent.Pre.class)
			return event;
		// GeckoLib entities keep their handler; every other entity gets null and so skips it.
		if (event.getEntity() instanceof GeoEntity)
			return event;
		if (!announced)
			announce();
		return null;
	}

	private static void announce() {
		announced = true;
		LOGGER.info("Bons and Furious: {} applies (MCreator entity animation handlers skip entities that are not GeckoLib entities)", KEY);
	}
}
