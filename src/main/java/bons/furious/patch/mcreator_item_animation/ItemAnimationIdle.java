package bons.furious.patch.mcreator_item_animation;

import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoItem;

/**
 * Early exit for MCreator held-item animation handlers.
 *
 * <p>{@link #idle} is called at the top of a mod's {@code animatedItems} player-tick
 * handler. When neither hand holds a GeckoLib {@code GeoItem}, the handler has nothing
 * to animate and is told to return before it copies the hands.
 *
 * <p>The fix is on unless the system property
 * {@code bons_and_furious.mcreatorItemAnimationIdle} is {@code false}; {@link #enabled}
 * may also be changed at runtime.
 */
public final class ItemAnimationIdle {

	static final Logger LOGGER = LogUtils.getLogger();

	/** Whether the handlers may return early. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.mcreatorItemAnimationIdle", "true"));

	public static final String KEY = "mcreator_item_animation_idle";

	/** Set once the first early return has been logged. */
	private static volatile boolean once;

	/**
	 * {@code true} means the handler should return immediately, because neither hand
	 * holds a {@code GeoItem}; {@code false} means it should carry on as usual.
	 */
	public static boolean idle(PlayerTickEvent.Post event) {
		// When disabled, the handler always runs as before.
		if (!enabled) return false;
		var player = event.getEntity();
		var mainHand = player.getMainHandItem().getItem();
		var offHand = player.getOffhandItem().getItem();
		// A GeoItem in either hand keeps the handler running, since it may have that item to
		// animate.
		if (mainHand instanceof GeoItem || offHand instanceof GeoItem) return false;
		// Only the first early return is logged; later calls skip straight to returning.
		if (!once) once();
		return true;
	}

	private static void once() {
		once = true;
		LOGGER.info("Bons and Furious: {} applies (MCreator held-item animation handlers return before copying the hands when they cannot act)", KEY);
	}

	private ItemAnimationIdle() {}
}
