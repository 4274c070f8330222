package bons.furious.patch.peyroscythe_coo49;

import bons.pure.config.PureConfig;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hooks for Peyroscythe's auras. One config key per knob:
 *
 * <ul>
 *   <li>{@code peyroscythe_aura_apply_interval} — aura effects are handed out every N ticks (default N = 10).</li>
 *   <li>{@code peyroscythe_aura_server_only} — auras search for and hand out effects on the server only.</li>
 *   <li>{@code peyroscythe_black_flame_wings_server_contact} — Black Flame Wings' contact damage runs on the server only.</li>
 * </ul>
 */
public final class PeyroAuras {
	public static final String INTERVAL_KEY = "peyroscythe_aura_apply_interval";
	public static final String SERVER_ONLY_KEY = "peyroscythe_aura_server_only";
	public static final String WINGS_KEY = "peyroscythe_black_flame_wings_server_contact";

	/**
	 * Each toggle stays on unless its system property is "false" in any case; an absent property
	 * or any other value leaves it on.
	 */
	public static volatile boolean interval = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.peyroscytheAuraApplyInterval", "true"));
	public static volatile boolean serverOnly = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.peyroscytheAuraServerOnly", "true"));
	public static volatile boolean wings = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.peyroscytheBlackFlameWingsServerContact", "true"));

	// How often each kind of aura work was left out.
	public static long addsLeftOut;
	public static long trackingLeftOut;
	public static long searchesLeftOut;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static volatile int announced;

	private PeyroAuras() {}

	/** Read the first time {@link #offBeat} is asked. */
	private static final class Beat {
		/**
		 * Default 10, bounds 1 to 19. The holder class means the key is read once, on the first
		 * offBeat call that gets past the toggle; later config changes are not seen.
		 */
		static final int N = PureConfig.intValue(PeyroAuras.INTERVAL_KEY, 10, 1, 19);
	}

	/**
	 * Each bit logs at most once. The check and set happen under the class lock so two threads
	 * cannot both claim a bit. The log call runs outside the lock.
	 */
	private static void announce(int bit, String what) {
		synchronized (PeyroAuras.class) {
			if ((announced & (1 << bit)) != 0) {
				return;
			}
			announced |= 1 << bit;
		}

		LOGGER.info("Bons and Furious: {}", what);
	}

	/**
	 * True on the ticks where the aura held by {@code aura} hands out nothing.
	 */
	public static boolean offBeat(Object aura) {
		if (!interval) {
			return false;
		}

		int n = Beat.N;

		// With N = 1 every tick hands out, so nothing is ever off.
		if (n <= 1) {
			return false;
		}

		// The aura must be an Entity or the cast throws. floorMod keeps the result non-negative.
		// With N = 10, ticks 0, 10 and 20 hand out and the nine ticks between each are off.
		boolean off = Math.floorMod(((Entity) aura).tickCount, n) != 0;

		if (off) {
			addsLeftOut++;

			// This lock-free read only saves a call; announce checks the bit again under the lock.
			if ((announced & 1) == 0) {
				announce(0, INTERVAL_KEY + " applies (Peyroscythe's auras hand out their effects every " + n + " ticks)");
			}
		}

		return off;
	}

	/** True when the aura's holder is on the client, where it hands out nothing. */
	public static boolean clientTracking(Object aura) {
		if (!serverOnly) {
			return false;
		}

		Level level = ((Entity) aura).level();

		// A null level is not treated as client side, so the aura goes ahead.
		if (level != null && level.isClientSide) {
			trackingLeftOut++;

			if ((announced & 2) == 0) {
				announce(1, SERVER_ONLY_KEY + " applies (Peyroscythe's auras search and hand out effects on the server only)");
			}

			return true;
		}

		return false;
	}

	/** An empty result for the Fog search on the client, or {@code null} to let the search run. */
	public static List clientFogSearch(Level level) {
		// Callers must tell null (run the search) apart from the empty list (skip it).
		if (serverOnly && level != null && level.isClientSide) {
			searchesLeftOut++;

			// This shares bit 1 with clientTracking, so the server-only message is logged once
			// between the two.
			if ((announced & 2) == 0) {
				announce(1, SERVER_ONLY_KEY + " applies (Peyroscythe's auras search and hand out effects on the server only)");
			}

			return Collections.emptyList();
		}

		return null;
	}

	/** An empty result for the Black Flame Wings search on the client, or {@code null} to let the search run. */
	public static List clientWingsSearch(Level level) {
		if (wings && level != null && level.isClientSide) {
			searchesLeftOut++;

			if ((announced & 4) == 0) {
				announce(2, WINGS_KEY + " applies (Black Flame Wings' contact damage runs on the server only)");
			}

			return Collections.emptyList();
		}

		return null;
	}
}
