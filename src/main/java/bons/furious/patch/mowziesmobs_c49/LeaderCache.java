package bons.furious.patch.mowziesmobs_c49;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Detection: lets Umvuthana and Elokosa followers keep the leader they found while that
 * leader is still near, instead of searching for it again.
 */
public final class LeaderCache {

	public static final String UMVUTHANA_KEY = "mowziesmobs_umvuthana_leader_cache";
	public static final String ELOKOSA_KEY = "mowziesmobs_elokosa_leader_reuse";

	public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Whether the Umvuthana cache is on. */
	public static volatile boolean umvuthanaEnabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.mowziesmobsUmvuthanaLeaderCache", "true"));

	/** Whether the Elokosa leader reuse is on. */
	public static volatile boolean elokosaEnabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.mowziesmobsElokosaLeaderReuse", "true"));

	private static volatile boolean umvuthanaAnnounced;
	private static volatile boolean elokosaAnnounced;

	private LeaderCache() {
	}

	/**
	 * Returns whether the remembered leader may still be reused. Callers supply the scan for a
	 * genuinely new leader; this only answers when the last one is worth keeping.
	 */
	public static boolean keeps(LivingEntity follower, Optional<UUID> id, LivingEntity known) {
		// With no known leader or no stored id, there is nothing to reuse and the caller must
		// search.
		if (known == null || id == null || id.isEmpty()) {
			return false;
		}
		// A leader that is removed, in another level, or a spectator is never kept.
		if (known.isRemoved() || known.level() != follower.level() || known.isSpectator()) {
			return false;
		}
		// The remembered leader must still be the one the follower's stored id names.
		if (!id.get().equals(known.getUUID())) {
			return false;
		}
		// The follower's box grows by 32 on every side. The leader is kept only while its box
		// touches that region, so it must be within about 32 blocks on each axis.
		return known.getBoundingBox().intersects(follower.getBoundingBox().inflate(32, 32, 32));
	}

	/** Logs once that the Umvuthana cache is in. */
	public static void announceUmvuthana() {
		// This logs only on the first call; later calls do nothing.
		if (!umvuthanaAnnounced) {
			umvuthanaAnnounced = true;
			LOGGER.info("Bons and Furious: {} applies (Umvuthana followers keep the leader they found while it stays near)", UMVUTHANA_KEY);
		}
	}

	/** Logs once that the Elokosa leader reuse is in. */
	public static void announceElokosa() {
		if (!elokosaAnnounced) {
			elokosaAnnounced = true;
			LOGGER.info("Bons and Furious: {} applies (Elokosa followers keep the leader they found while it stays near)", ELOKOSA_KEY);
		}
	}
}
