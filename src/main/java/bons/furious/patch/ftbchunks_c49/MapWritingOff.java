package bons.furious.patch.ftbchunks_c49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code ftbchunks_map_writing_off}: drops FTB Chunks' map tasks and tile re-renders, so
 * terrain is no longer recorded into its map.
 *
 * Default <b>enabled</b>, java-property only; {@code MapWritingOff.enabled} may be flipped
 * at any time and only affects later calls.
 */
public final class MapWritingOff {

	/**
	 * Counters only grow while enabled, since a disabled call returns before incrementing; nothing
	 * here resets them.
	 */
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Default on; {@code java -Dbons_and_furious.ftbchunksMapWritingOff=false} turns it off. */
	public static volatile boolean enabled =
			!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.ftbchunksMapWritingOff", "true"));

	public static long droppedTasks;
	public static long droppedRerenders;
	private static volatile boolean announced;

	private MapWritingOff() {
	}

	/**
	 * @return {@code true} when the task is to be <b>dropped</b> — the write never happens.
	 */
	public static boolean dropTask() {
		if (!enabled) {
			return false;
		}
		droppedTasks++;
		announce();
		return true;
	}

	/**
	 * @return {@code true} when the re-render is to be dropped.
	 */
	public static boolean dropRerender() {
		if (!enabled) {
			return false;
		}
		droppedRerenders++;
		announce();
		return true;
	}

	private static void announce() {
		// Logs once, on the first drop; calls made while disabled never trigger it.
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: ftbchunks_map_writing_off applies (FTB Chunks no longer records terrain into its map)");
		}
	}
}
