package bons.furious.patch.fluidium_coo49;

import me.kall.fluidium.common.data.ActiveChunks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code fluidium_departed_dimension_refresh} -- a dimension a player <b>leaves</b> gets its Fluidium active
 * chunks rebuilt.
 */
public final class DepartedRefresh {
	/**
	 * {@code -Dbons_and_furious.fluidiumDepartedDimensionRefresh=false} is the switch.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.fluidiumDepartedDimensionRefresh", "true"));

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static volatile boolean announced;

	private DepartedRefresh() {
	}

	/**
	 * Marks the dimension the player is leaving for an active-chunk update.
	 *
	 * <p>The mark is added on the server thread.
	 */
	public static void departed(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (!enabled) {
			return;
		}

		// Only server-side players with a known origin dimension are handled.
		if (event == null || event.getFrom() == null || !(event.getEntity() instanceof ServerPlayer player) || player.server == null) {
			return;
		}

		// The location is taken now, so the deferred task needs nothing from the event.
		ResourceLocation from = event.getFrom().location();

		// Deferred with execute so that UPDATE_REQUIRED is only changed on the server thread,
		// whichever thread fired the event.
		player.server.execute(() -> ActiveChunks.UPDATE_REQUIRED.add(from));

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: fluidium_departed_dimension_refresh: a dimension a player leaves rebuilds its Fluidium active chunks");
		}
	}
}
