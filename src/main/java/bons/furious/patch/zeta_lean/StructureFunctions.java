package bons.furious.patch.zeta_lean;

import com.mojang.logging.LogUtils;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Zeta lean: hands Zeta's structure block replacement an array copy of its function set instead of the
 * set's own iterator.
 *
 * <p>The copy is kept and reused, and is retaken only when the set instance or its size differs, or
 * {@link #bump()} has advanced the mutation epoch since the copy was taken. With {@link #enabled} off
 * (system property {@code bons_and_furious.zetaStructureFunctionArray} set to {@code false}), the set's
 * live iterator is returned instead.
 */
public final class StructureFunctions {
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Read on every call. Enabled unless the system property is "false". */
	public static volatile boolean enabled =
			!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.zetaStructureFunctionArray", "true"));

	/** Bumped whenever the function set may have changed; a snapshot taken at another epoch is stale. */
	private static volatile int epoch;

	/** An array copy of a function set, tagged with the set, size and epoch it was taken at. */
	private record Snapshot(Set<?> set, int size, int epoch, Object[] items) {}

	private static volatile Snapshot snapshot;
	private static volatile boolean announced;

	private StructureFunctions() {}

	/**
	 * Advances the set's mutation epoch, so the next {@link #iterator} call retakes its copy.
	 */
	public static synchronized void bump() {
		// Synchronized because ++ on a volatile is not atomic; a lost increment could let a stale
		// copy match.
		epoch++;
	}

	/**
	 * Returns an iterator over the given function set: its own iterator when disabled, otherwise one over a
	 * cached array copy of it.
	 */
	public static Iterator<?> iterator(final Set<?> functions) {
		if (!enabled) return functions.iterator();
		Snapshot s = snapshot;
		// Reuse the snapshot only if it was taken from this set, at this size and epoch.
		final int seenEpoch = epoch;
		// Size catches most unbumped edits, but swapping one element for another keeps the size,
		// so only a bump retakes then.
		if (s == null || s.set() != functions || s.size() != functions.size() || s.epoch() != seenEpoch) {
			// The epoch is read before toArray, so a bump during copying tags this copy as already
			// stale and the next call retakes it.
			s = new Snapshot(functions, functions.size(), seenEpoch, functions.toArray());
			snapshot = s;
			// Logged once, on the first copy taken.
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: zeta_structure_function_array applies (Zeta's structure block "
						+ "replacement walks an array copy of its {} function(s))", s.items().length);
			}
		}
		// Each call gets its own cursor over the shared array; remove() falls to Iterator's
		// default and throws.
		return new ArrayIt(s.items());
	}

	private static final class ArrayIt implements Iterator<Object> {
		private final Object[] items;
		private int next;

		ArrayIt(Object[] items) { this.items = items; }

		@Override
		public boolean hasNext() { return next < items.length; }

		@Override
		public Object next() {
			if (next >= items.length) throw new NoSuchElementException();
			return items[next++];
		}
	}
}
