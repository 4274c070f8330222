package bons.furious.patch.vanilla_climate_distance;

import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Replaces the climate R-tree search on {@code SubTree} roots for known distance metrics: the
 * distance computed for each child is reused when comparing the result instead of being computed
 * again. Other nodes and unknown metrics use the vanilla search. With the shadow property set,
 * the vanilla search also runs and differences are counted and logged.
 */
public final class ClimateDistanceReuse {
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Switched off with the system property {@code bons_and_furious.vanillaClimateSearchDistanceReuse=false}. */
	public static volatile boolean enabled =
		!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaClimateSearchDistanceReuse", "true"));

	/** Also run the vanilla search, count differences, and return the replacement's result. */
	public static final boolean SHADOW =
		Boolean.getBoolean("bons_and_furious.vanillaClimateSearchDistanceReuse.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	static final String BIOME = "net.minecraft.world.level.biome.";
	static final Class<?> NODE;
	static final Class<?> SUBTREE;
	static final Class<?> LEAF;
	static final Class<?> METRIC;
	static final MethodHandle SEARCH;
	static final MethodHandle CHILDREN;
	static final MethodHandle DISTANCE;
	static final MethodHandle METRIC_DISTANCE;

	/** Per-thread out-parameter: the distance of the leaf {@link #walk} returns. */
	private static final ThreadLocal<long[]> OUT = ThreadLocal.withInitial(() -> new long[1]);

	/** One-shot guard for the start-up line. */
	private static final AtomicBoolean ANNOUNCE = new AtomicBoolean();

	/** Metric instances registered through {@link #know}; copy-on-write, at most eight. */
	private static volatile Object[] known = new Object[0];

	static {
		// Climate's nested types are private. If any lookup fails, this class cannot initialize
		// and every use throws.
		try {
			NODE = Class.forName(BIOME + "Climate$RTree$Node");
			SUBTREE = Class.forName(BIOME + "Climate$RTree$SubTree");
			LEAF = Class.forName(BIOME + "Climate$RTree$Leaf");
			METRIC = Class.forName(BIOME + "Climate$DistanceMetric");

			MethodHandles.Lookup me = MethodHandles.lookup();
			// Handles are adapted to Object parameters so they can be called without the private types.
			MethodHandles.Lookup node = MethodHandles.privateLookupIn(NODE, me);
			SEARCH = node.findVirtual(NODE, "search",
					MethodType.methodType(LEAF, long[].class, LEAF, METRIC))
				.asType(MethodType.methodType(Object.class, Object.class, long[].class, Object.class, Object.class));
			CHILDREN = MethodHandles.privateLookupIn(SUBTREE, me)
				.findGetter(SUBTREE, "children", NODE.arrayType())
				.asType(MethodType.methodType(Object[].class, Object.class));
			DISTANCE = node.findVirtual(NODE, "distance",
					MethodType.methodType(long.class, long[].class))
				.asType(MethodType.methodType(long.class, Object.class, long[].class));
			METRIC_DISTANCE = MethodHandles.privateLookupIn(METRIC, me)
				.findVirtual(METRIC, "distance",
					MethodType.methodType(long.class, NODE, long[].class))
				.asType(MethodType.methodType(long.class, Object.class, Object.class, long[].class));
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private ClimateDistanceReuse() {
	}

	/** Registers a metric for the replacement search; null and registrations beyond eight are ignored. */
	public static void know(Object metric) {
		// Unlocked scan first; the list is checked again under the lock before it is copied.
		Object[] k = known;
		for (Object x : k) {
			if (x == metric) {
				return;
			}
		}
		if (metric == null) {
			return;
		}
		synchronized (ClimateDistanceReuse.class) {
			k = known;
			for (Object x : k) {
				if (x == metric) {
					return;
				}
			}
			// Capped at eight so the scan in isKnown stays a few comparisons.
			if (k.length >= 8) {
				return;
			}
			Object[] n = Arrays.copyOf(k, k.length + 1);
			n[k.length] = metric;
			known = n;
		}
	}

	public static int knownCount() {
		return known.length;
	}

	static boolean isKnown(Object metric) {
		for (Object x : known) {
			if (x == metric) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches the tree: the replacement for a {@code SubTree} root with a known metric while
	 * enabled, the vanilla search otherwise.
	 */
	public static Object search(Object root, long[] target, Object candidate, Object metric) {
		try {
			// Exact class check: a Leaf root, or any other node type, takes the vanilla search.
			if (enabled && root.getClass() == SUBTREE && isKnown(metric)) {
				// Plain read first, so the compare-and-set runs only until the line has been
				// logged.
				if (!ANNOUNCE.get()) {
					announce();
				}
				Object leaf = walkRoot(root, target, candidate, metric);
				if (SHADOW) {
					shadow(root, target, candidate, metric, leaf);
				}
				return leaf;
			}
			// invokeExact needs the Object-typed signature set with asType in the static block.
			// Changing argument or return types fails at run time.
			return SEARCH.invokeExact(root, target, candidate, metric);
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Throwable t) {
			throw new IllegalStateException(t);
		}
	}

	/** Starts from the candidate's distance, or from {@code Long.MAX_VALUE} without a candidate. */
	static Object walkRoot(Object root, long[] target, Object candidate, Object metric) throws Throwable {
		// With no candidate, the search starts from Long.MAX_VALUE, so any child is closer.
		long best = candidate == null ? Long.MAX_VALUE : (long) DISTANCE.invokeExact(candidate, target);
		return walk(root, target, candidate, best, OUT.get(), metric);
	}

	/**
	 * Visits the children of a {@code SubTree} that are closer than the best so far. Leaves and
	 * nested subtrees reuse the distance already known; other node types go through the vanilla
	 * search and the metric. Leaves the best distance in {@code out[0]}.
	 */
	static Object walk(Object subtree, long[] target, Object leaf, long best, long[] out, Object metric)
			throws Throwable {
		for (Object child : (Object[]) CHILDREN.invokeExact(subtree)) {
			long cd = (long) DISTANCE.invokeExact(child, target);
			// Children that are not strictly closer are skipped, so ties keep the earlier leaf.
			if (best <= cd) {
				continue;
			}
			Object found;
			long fd;
			Class<?> c = child.getClass();
			if (c == LEAF) {
				found = child;
				fd = cd;
			} else if (c == SUBTREE) {
				// The nested walk writes out[0] just before it returns, so it is read here before
				// any other walk on this thread can overwrite it.
				found = walk(child, target, leaf, best, out, metric);
				fd = found == null ? (long) DISTANCE.invokeExact((Object) null, target) : out[0];
			} else {
				found = SEARCH.invokeExact(child, target, leaf, metric);
				// If the vanilla search returns the child itself, its distance is cd. Otherwise
				// the metric measures the returned leaf.
				fd = child == found ? cd : (long) METRIC_DISTANCE.invokeExact(metric, found, target);
			}
			if (best > fd) {
				best = fd;
				leaf = found;
			}
		}
		// The caller reads this right away; the array is reused by every walk on this thread.
		out[0] = best;
		return leaf;
	}

	/** Runs the vanilla search as well and logs the first twenty differences. */
	private static void shadow(Object root, long[] target, Object candidate, Object metric, Object leaf)
			throws Throwable {
		// Runs after the replacement has finished. Results are compared by identity, and the
		// replacement's leaf is returned either way.
		Object vanilla = SEARCH.invokeExact(root, target, candidate, metric);
		SHADOW_CHECKS.incrementAndGet();
		if (vanilla != leaf) {
			long n = SHADOW_MISMATCHES.incrementAndGet();
			// Every difference is counted, but only the first twenty are logged.
			if (n <= 20) {
				LOGGER.warn("Bons and Furious: vanilla_climate_search_distance_reuse shadow mismatch #{}: {} instead of {}",
					n, leaf, vanilla);
			}
		}
	}

	private static void announce() {
		if (ANNOUNCE.compareAndSet(false, true)) {
			LOGGER.info("Bons and Furious: vanilla_climate_search_distance_reuse applies (climate tree searches reuse the distances they know){}",
				SHADOW ? " - shadow verification on" : "");
		}
	}
}
