package bons.furious.patch.boss_music_c49;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;

/**
 * Behavior of {@code mowziesmobs_boss_music_stop_once}: an idle Mowzie's Mobs boss sends its boss-music stop once.
 * Off by {@code -Dbons_and_furious.mowziesmobsBossMusicStopOnce=false}.
 * <p>
 * {@link #SHADOW}: never suppress - the stop is still sent and counted, and the shadow check counter grows.
 */
public final class MowzieBossMusicStops {
	private MowzieBossMusicStops() {}

	/** Master gate (on by default): volatile for a runtime switch. */
	public static volatile boolean enabled =
		!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mowziesmobsBossMusicStopOnce", "true"));
	/** Shadow mode: -Dbons_and_furious.bossMusicStops.shadow=true. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.bossMusicStops.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	/** Fire counter: boss-music stops sent. */
	public static long stopsSent;
	/** Fire counter: boss-music stops left out. */
	public static long stopsLeftOut;
	private static volatile boolean announced;

	/**
	 * Decides whether a boss-music stop still sends: with the gate on and the stop already sent, it is left out
	 * (in SHADOW mode it is still sent).
	 */
	public static boolean sendStop(boolean stopSent) {
		// gate off (or no stop sent yet) -> send, count
		if (!enabled || !stopSent) {stopsSent++; return true;}
		// The stop is still sent and counted as sent; SHADOW_CHECKS tallies stops that would have
		// been left out.
		if (SHADOW) {
			SHADOW_CHECKS.incrementAndGet();
			stopsSent++;
			return true;
		}
		// This pre-check skips the synchronized call after the first announcement.
		if (!announced) {announce();}
		stopsLeftOut++;
		return false;
	}

	private static synchronized void announce() {
		if (announced) {return;}
		announced = true;
		LogManager.getLogger("Bons and Furious").info(
			"Bons and Furious: mowziesmobs_boss_music_stop_once applies (an idle Mowzie's Mobs boss sends its boss-music stop once)");
	}
}
