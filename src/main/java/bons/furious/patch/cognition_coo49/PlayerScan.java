/*
 * Answers a search for players in a box by filtering the level's player list instead of running
 * the wrapped entity search. Only a search for exactly Player.class is answered this way, keeping
 * non-spectators whose bounding box intersects the box. Any other class, a null level, the
 * disabled flag or an installed Valkyrien Skies sends the call through unchanged.
 */
package bons.furious.patch.cognition_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.LoadingModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PlayerScan {

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.cognitionPlayerScanLean", "true"));

	public static final String KEY = "cognition_player_scan_lean";

	/**
	 * Counts the searches answered from the player list.
	 */
	public static long answered;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static volatile boolean announced;

	private PlayerScan() {
	}

	private static final class Ships {
		/**
		 * Computed once, on first use of this holder class; if the mod list cannot be read,
		 * presence is assumed, so the wrapped search is kept.
		 */
		static final boolean PRESENT = present();

		private static boolean present() {
			try {
				LoadingModList list = LoadingModList.get();
				boolean vs = list != null && list.getModFileById("valkyrienskies") != null;
				if (vs)
					LOGGER.info("Bons and Furious: {} stands aside: Valkyrien Skies is installed (fountains and obelisks on ships need its box hooks)", KEY);
				return vs;
			} catch (Throwable t) {
				return true;
			}
		}
	}

	public static List players(Level level, Class<?> searched, AABB box, Operation<List> original) {
		if (!enabled || searched != Player.class || level == null || Ships.PRESENT)
			return original.call(level, searched, box);

		level.getProfiler().incrementCounter("getEntities");

		List<Player> out = new ArrayList<>();
		for (Player p : level.players())
			if (!p.isSpectator() && p.getBoundingBox().intersects(box))
				out.add(p);
		answered++;

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: {}: Cognition fountains and obelisks look for players in the level's player list", KEY);
		}
		return out;
	}
}
