package bons.furious.patch.boss_music_c49;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Behavior of two boss-music fixes: {@code cataclysm_boss_music_stop_once} and {@code mowziesmobs_boss_music_stop_once}.
 * <p>
 * A boss-music stop is left out when its fix is on and the stop was already sent. Off by
 * {@code -Dbons_and_furious.cataclysmBossMusicStopOnce=false} and {@code -Dbons_and_furious.mowziesmobsBossMusicStopOnce=false}.
 * <p>
 * {@link #SHADOW}: never suppress - the stop is still sent and counted, and the shadow check counter grows.
 */
public final class BossMusicStops {
	private BossMusicStops() {}

	/** Master gate, cataclysm_boss_music_stop_once (on by default): volatile for a runtime switch. */
	public static volatile boolean cataclysm = flag("cataclysmBossMusicStopOnce");
	/** Master gate, mowziesmobs_boss_music_stop_once (on by default). */
	public static volatile boolean mowziesmobs = flag("mowziesmobsBossMusicStopOnce");
	/** Shadow mode: -Dbons_and_furious.bossMusicStops.shadow=true. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.bossMusicStops.shadow");
	/**
	 * SHADOW_CHECKS counts stops that normal mode would leave out; SHADOW_MISMATCHES is never
	 * incremented in this class.
	 */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	/** Fire counter: boss-music stops sent. */
	public static long stopsSent;
	/** Fire counter: boss-music stops left out. */
	public static long stopsLeftOut;

	/**
	 * The flag stays on when the property is unset or holds any value other than a
	 * case-insensitive "false".
	 */
	private static boolean flag(String name) {
		return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
	}

	/**
	 * Decides whether a boss-music stop still sends: with the gate {@code disarmed} on and the stop already sent, it is left out
	 * (in SHADOW mode it is still sent).
	 */
	public static boolean sendStop(boolean disarmed, boolean stopSent) {
		// gate off (or no stop sent yet) -> send, count
		if (!disarmed || !stopSent) {stopsSent++; return true;}
		// A stop that would be left out is still sent and counted in stopsSent, so shadow mode
		// changes no outcome.
		if (SHADOW) {
			SHADOW_CHECKS.incrementAndGet();
			stopsSent++;
			return true;
		}
		stopsLeftOut++;
		return false;
	}
}
