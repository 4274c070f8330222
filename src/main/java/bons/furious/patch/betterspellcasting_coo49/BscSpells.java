package bons.furious.patch.betterspellcasting_coo49;

import bons.furious.mixin.betterspellcasting_coo49.BscComboStateAccessor;
import bons.pure.config.PureConfig;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Behavior of two Better Spellcasting fixes.
 * <p>
 * <b>better_spellcasting_queued_spell_expiry</b>: a queued on-hit spell is dropped when the swing that armed it is older than the
 * configured window. Off by {@code -Dbons_and_furious.betterSpellcastingQueuedSpellExpiry=false}.
 * <p>
 * <b>better_spellcasting_server_swing_only</b>: the client no longer sends a swing packet for entity hits. Off by
 * {@code -Dbons_and_furious.betterSpellcastingServerSwingOnly=false}.
 */
public final class BscSpells {
	private BscSpells() {}

	public static final String EXPIRY_KEY = "better_spellcasting_queued_spell_expiry";
	public static final String SWING_KEY = "better_spellcasting_server_swing_only";

	/** Per-fix toggles, volatile for a runtime switch. */
	public static volatile boolean expiry =
		!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.betterSpellcastingQueuedSpellExpiry", "true"));
	public static volatile boolean swing =
		!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.betterSpellcastingServerSwingOnly", "true"));

	/** Fire counter for the expiry: queued spells dropped for exceeding the window. */
	public static long expired;
	/** Fire counter for the swing fix: hit swing packets the client left out. */
	public static long hitSwingsLeftOut;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static volatile int announced;

	/** Expiry window in ticks, read from config (default 40, range 1..1200). */
	private static final class Window {
		/**
		 * Holder class: the config is read once, on first use of TICKS rather than when BscSpells
		 * loads, and later config changes are not seen.
		 */
		static final int TICKS = PureConfig.intValue(EXPIRY_KEY, 40, 1, 1200);
	}

	private static void announce(int bit, String what) {
		// Bit 0 is the expiry announcement and bit 1 the swing one. The lock makes test-and-set
		// atomic, so each logs once.
		synchronized (BscSpells.class) { if ((announced & 1 << bit) != 0) {return;} announced |= 1 << bit; }
		LOGGER.info("Bons and Furious: {}", what);
	}

	// ===================================================================
	// better_spellcasting_queued_spell_expiry
	// ===================================================================

	/**
	 * Filters the spell just removed from the queue: it is kept when its combo state's last swing lies within the window of the
	 * attacker's game time, and dropped otherwise (also when there is no combo state). Without an attacker level the spell is kept.
	 */
	@SuppressWarnings("rawtypes")
	public static Object queued(Object removed, Object key, LivingDamageEvent.Pre event, Map serverCombo) {
		if (removed == null || !expiry) {return removed;}
		// A null map or a missing state leaves state null, which drops the spell below unless
		// there is no level.
		Object state = serverCombo == null ? null : serverCombo.get(key);
		Entity attacker = event == null || event.getSource() == null ? null : event.getSource().getEntity();
		Level level = attacker == null ? null : attacker.level();
		if (level == null) {return removed;}
		if (state != null) {
			// With the default 40 and game time 1000, a last swing at 970 gives age 30 and keeps
			// the spell, while 950 gives 50 and drops it. A negative age also drops.
			long age = level.getGameTime() - ((BscComboStateAccessor) state).bons$betterspellcastingCoo49LastSwingTick();
			if (age >= 0 && age <= Window.TICKS) {return removed;}
		}
		expired++;
		// The unlocked pre-check skips the lock once announced; announce rechecks under the lock.
		if ((announced & 1) == 0) {announce(0, EXPIRY_KEY + " applies (Better Spellcasting drops an armed on-hit spell whose swing is older than "
			+ Window.TICKS + " ticks)");}
		return null;
	}

	// ===================================================================
	// better_spellcasting_server_swing_only
	// ===================================================================

	/**
	 * Decides whether a hit's swing packet is still sent: on the client side it is left out. Boolean-in/boolean-out so the host
	 * stays free of coupling.
	 */
	public static boolean sendHitSwing(boolean clientSide) {
		// Off or not client side: the input comes back unchanged and nothing is counted.
		if (!swing || !clientSide) {return clientSide;}
		hitSwingsLeftOut++;
		if ((announced & 2) == 0) {announce(1, SWING_KEY + " applies (Better Spellcasting's client no longer sends a swing packet for entity hits)");}
		return false;
	}
}
