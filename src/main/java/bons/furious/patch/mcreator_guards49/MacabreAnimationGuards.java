/*
 * Two static gates for Macabre's animation handlers, each with its own system-property toggle and
 * a log line written when it first acts. filter returns null for a plain entity pre-tick event
 * whose entity is not a GeckoLib entity, and idle returns true when neither hand holds a GeckoLib
 * item.
 */
package bons.furious.patch.mcreator_guards49;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.GeoItem;

/**
 * Macabre has two animation handlers: the entity handler is skipped for entities that are not GeckoLib
 * entities, and the held-item handler returns early when neither hand holds a GeckoLib item.
 */
public final class MacabreAnimationGuards {

	static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static final String ENTITY_KEY = "macabre_animation_entity_guard";
	public static final String ITEM_KEY = "macabre_item_animation_idle";

	/**
	 * Only the value "false", in any case, turns a guard off; if the property is absent, or set to
	 * anything else, the guard stays on.
	 */
	public static volatile boolean entityEnabled = !"false"
		.equalsIgnoreCase(System.getProperty("bons_and_furious.macabreAnimationEntityGuard", "true"));
	public static volatile boolean itemEnabled = !"false"
		.equalsIgnoreCase(System.getProperty("bons_and_furious.macabreItemAnimationIdle", "true"));

	/**
	 * Each flag is set when its guard first acts, so its log line is written on that first skip
	 * and not on later ones.
	 */
	private static volatile boolean entityAnnounced;
	private static volatile boolean itemAnnounced;

	private MacabreAnimationGuards() {
	}

	public static EntityTickEvent.Pre filter(EntityTickEvent.Pre event) {
		if (!entityEnabled || event == null) return event;
		// Subclasses of Pre are compared by exact class and so pass through unfiltered.
		if (event.getClass() != EntityTickEvent.Pre.class) return event;
		if (event.getEntity() instanceof GeoEntity) return event;
		if (!entityAnnounced) {
			entityAnnounced = true;
			LOGGER.info(
				"Bons and Furious: {} applies ({})", ENTITY_KEY,
				"Macabre: the MCreator entity animation handler skips entities that are not GeckoLib entities"
			);
		}
		return null;
	}

	/**
	 * Returns true to make the held-item handler return early; returns false when disabled, when
	 * the event is null, or when either hand holds a GeckoLib item. For example, a GeckoLib item
	 * in the off hand gives false.
	 */
	public static boolean idle(PlayerTickEvent.Post event) {
		if (!itemEnabled || event == null) return false;
		Player player = event.getEntity();
		Item mainItem = player.getMainHandItem().getItem();
		Item offItem = player.getOffhandItem().getItem();
		if (mainItem instanceof GeoItem
			|| offItem instanceof GeoItem) {
			return false;
		}
		if (!itemAnnounced) {
			itemAnnounced = true;
			LOGGER.info(
				"Bons and Furious: {} applies ({})", ITEM_KEY,
				"Macabre: the MCreator held-item animation handler returns before copying the hands when it cannot act"
			);
		}
		return true;
	}
}
