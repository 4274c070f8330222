package bons.furious.patch.vanilla;

import net.minecraft.server.level.TickingTracker;

/**
 * Remembers the last level looked up on a {@code TickingTracker}.
 */
public final class TickingLevels {
	/** Switched off with the system property {@code bons_and_furious.tickingRangeMemo=false}. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.tickingRangeMemo", "true"));

	private TickingLevels() {
	}

	/**
	 * The level of a chunk. On an exact {@code TickingTracker} the last lookup is reused while the
	 * chunk and the tracker's version are unchanged; any other tracker is always looked up.
	 */
	public static int level(Object tracker, long chunk) {
		Tracker t = (Tracker) tracker;
		// Only the exact class is memoized; subclasses always get a fresh lookup.
		if (!enabled || tracker.getClass() != TickingTracker.class) {
			return t.bons$lookup(chunk);
		}
		int version = t.bons$version();
		// One remembered chunk. Alternating between two chunks looks up every time, and any
		// version change discards the memo.
		if (t.bons$memo() instanceof Memo m && m.chunk() == chunk && m.version() == version) {
			return m.level();
		}
		int level = t.bons$lookup(chunk);
		// Replaced as a whole record, so chunk, level and version are always read together.
		t.bons$memo(new Memo(chunk, level, version));
		return level;
	}

	/** Accessors on the tracker. */
	public interface Tracker {
		/** The version the memo is checked against. */
		int bons$version();

		Object bons$memo();

		void bons$memo(Object memo);

		/** The uncached level lookup. */
		int bons$lookup(long chunk);
	}

	/** The last looked-up chunk, its level and the tracker version at that time. */
	record Memo(long chunk, int level, int version) {
	}
}
