package bons.furious.patch.terrain;

import bons.furious.guard.CallSites;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Presizes the empty density-function map a {@code RandomState} wraps into, using the largest
 * size learned so far for that {@code RandomState}.
 */
public final class WrapPresize {
	/** The largest wrapped table size learned for a {@code RandomState}. */
	public interface Holder {
		int bons$wrapSize();
		void bons$wrapSize(int size);
	}

	/** Switched off with the system property {@code bons_and_furious.noiseWrapPresize=false}. */
	public static volatile boolean enabled =
		!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.noiseWrapPresize", "true"));

	private WrapPresize() {}

	/**
	 * Returns a fresh map of the same class sized for the learned population, or {@code current}
	 * when it is not an empty {@code HashMap} or {@code Object2ObjectOpenHashMap}, nothing large
	 * enough has been learned, or the feature is off.
	 */
	public static Map<DensityFunction, DensityFunction> presized(Map<DensityFunction, DensityFunction> current, Object randomState) {
		if (CallSites.wrapPresizeForeign) {
			return current;
		}
		// Only an empty map is replaced, so no entries are lost by swapping it.
		if (!enabled || !(randomState instanceof Holder holder) || current == null || !current.isEmpty()) {
			return current;
		}
		int expected = holder.bons$wrapSize();
		// Small tables are left at their default capacity.
		if (expected <= 16) {
			return current;
		}
		Class<?> type = current.getClass();
		// Exact class match, so subclasses are returned as they are instead of being replaced by
		// their base class.
		if (type == Object2ObjectOpenHashMap.class) {
			return new Object2ObjectOpenHashMap<>(expected);
		}
		if (type == HashMap.class) {
			// Capacity that holds the expected size at the default load factor.
			return new HashMap<>((int) (expected / 0.75f) + 1);
		}
		return current;
	}

	/** Remembers the size of a wrapped table if it is the largest seen for the {@code RandomState}. */
	public static void learn(Map<DensityFunction, DensityFunction> table, Object randomState) {
		if (!(randomState instanceof Holder holder) || table == null) {
			return;
		}
		int size = table.size();
		// Only ever grows. A smaller table never lowers the learned size.
		if (size > holder.bons$wrapSize()) {
			holder.bons$wrapSize(size);
		}
	}
}
