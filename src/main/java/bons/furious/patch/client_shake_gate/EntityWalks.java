package bons.furious.patch.client_shake_gate;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Per-thread marks that let a following entity search on the same level and base class leave out
 * its section walk: either because the class-count layer says the level holds none of the searched
 * class (EMPTY), or because the caller does not use the result (UNUSED).
 */
public final class EntityWalks {

	/** Rule: shadow mode; marks are placed and checked but no walk is left out. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.entityWalkMarks.shadow");
	/** Shadow mode only: walks that would have been left out. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Spots opened. */
	public static long marked;
	/** Walks left out because the marked level held no entity of the searched class. */
	public static long leftOutEmpty;
	/** Walks left out because the caller marked the result unused. */
	public static long leftOutUnused;

	/** Kinds of mark: the level holds none of the class, or the result is not used. */
	public static final int EMPTY = 1;
	public static final int UNUSED = 2;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static final String LAYER = "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts";
	/** Null when the class-count layer cannot be reached: EMPTY marks are then refused. */
	private static final MethodHandle NONE;
	/** Open spots on every thread. ACTIVE keeps the per-walk check to a counter read while none stand. */
	private static final AtomicInteger ACTIVE = new AtomicInteger();
	/** One spot per thread. */
	private static final ThreadLocal<Mark> MARK = ThreadLocal.withInitial(Mark::new);
	/** First-spot one-shot log, per key. */
	private static final Map<String, Boolean> ANNOUNCED = new ConcurrentHashMap<>();

	static {
		MethodHandle none = null;
		try {
			// Loading by name, without initializing it, keeps this class usable when the layer is
			// absent. Any failure (missing class or method) leaves NONE null.
			Class<?> counts = Class.forName(LAYER, false, EntityWalks.class.getClassLoader());
			none = MethodHandles.lookup().findStatic(counts, "none",
					MethodType.methodType(boolean.class, Level.class, int.class));
		} catch (Throwable t) {
			LOGGER.warn("Bons and Furious: vanilla_entity_walk_skip cannot reach vanilla_entity_class_count_layer ({}); EMPTY marks are refused", t.toString());
		}
		NONE = none;
	}

	private static final class Mark {

		boolean live;
		int kind;
		int index;
		Object level;
		Class<?> base;
	}

	private EntityWalks() {
	}

	/** Whether the layer says the level holds no entity of the tracked class at the given index. */
	private static boolean none(Object level, int index) {
		// Anything the layer cannot answer counts as "not proven empty", so the walk runs.
		if (NONE == null || index < 0 || !(level instanceof Level ml)) return false;
		try {
			return (boolean) NONE.invokeExact(ml, index);
		} catch (Throwable t) {
			return false;
		}
	}

	/** Opens a spot. A spot standing already on this thread wins, with the counter untouched. */
	private static boolean place(String key, int kind, Object level, Class<?> base, int index, String what) {
		Mark m = MARK.get();
		// A spot already standing is kept. A caller that got false must not unmark, since unmark
		// closes whichever spot stands on this thread.
		if (m.live) return false;
		m.kind = kind;
		m.level = level;
		m.base = base;
		m.index = index;
		m.live = true;
		ACTIVE.incrementAndGet();
		marked++;
		// putIfAbsent returns null only for the first caller per key, so each key logs once across
		// threads. A null key never logs.
		if (key != null && ANNOUNCED.putIfAbsent(key, Boolean.TRUE) == null)
			LOGGER.info("Bons and Furious: {}: {}{}", key, what,
					SHADOW ? " (SHADOW MODE: entityWalkMarks never leaves a walk out)" : "");
		return true;
	}

	/**
	 * Marks the next walk of the given base class on this level as empty, when the layer says the
	 * level holds none of the tracked class. Returns whether a spot opened.
	 */
	public static boolean markEmpty(String key, Object level, Class<?> base, int index) {
		if (!ShakeGate.walkSkip || base == null || !none(level, index)) return false;
		return place(key, EMPTY, level, base, index, "its search walks no entity sections while the level holds none of the searched class");
	}

	/**
	 * Marks the next walk of the given base class on this level as one whose result is not used.
	 * Returns whether a spot opened.
	 */
	public static boolean markUnused(String key, Object level, Class<?> base) {
		if (!ShakeGate.walkSkip || base == null || !(level instanceof Level)) return false;
		// UNUSED spots carry index -1 and never consult the layer.
		return place(key, UNUSED, level, base, -1, "its search walks no entity sections when its result is not used");
	}

	/** Closes the marked spot, if opened. */
	public static void unmark() {
		Mark m = MARK.get();
		if (!m.live) return;
		m.live = false;
		// Dropping the references keeps the thread-local from holding the level after the spot
		// closes.
		m.level = null;
		m.base = null;
		ACTIVE.decrementAndGet();
	}

	/**
	 * True leaves the walk out. A spot matching the level and base class is closed either way; in
	 * shadow mode the walk always runs and only the check is counted.
	 */
	public static boolean leaveOut(Object level, EntityTypeTest<?, ?> test) {
		// Fast path: with no spot open on any thread, no thread-local lookup is made.
		if (ACTIVE.get() == 0) return false;
		Mark m = MARK.get();
		// Identity match on level and exact base class. A walk on another level or class leaves
		// the spot standing for a later walk.
		if (!m.live || m.level != level || test.getBaseClass() != m.base) return false;
		int kind = m.kind;
		int index = m.index;
		// The spot closes before deciding, so only the first matching walk is affected even when
		// it runs.
		m.live = false;
		m.level = null;
		m.base = null;
		ACTIVE.decrementAndGet();
		// If the rule was turned off after marking, the spot is still consumed and the walk runs.
		if (!ShakeGate.walkSkip) return false;
		if (kind == EMPTY && !none(level, index)) return false; // The layer no longer answers none: run the walk.
		// Checked after the layer re-check, so SHADOW_CHECKS counts only walks that would truly
		// have been left out.
		if (SHADOW) {
			SHADOW_CHECKS.incrementAndGet();
			return false;
		}
		if (kind == EMPTY) leftOutEmpty++;
		else leftOutUnused++;
		return true;
	}
}
