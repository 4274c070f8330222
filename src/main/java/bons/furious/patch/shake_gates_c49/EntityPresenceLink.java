/*
 * Looks up six static methods of two helper classes by name, once at class load, and exposes each
 * through a package-private wrapper. If a lookup throws, one warning is logged; handles found
 * before it keep their values, while that one and the later ones stay null. Each wrapper turns a
 * missing handle or an exception from the call into -1, false or nothing, so callers fall back to
 * the stock code.
 */
package bons.furious.patch.shake_gates_c49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reflective link into vanilla_entity_class_count_layer and
 * vanilla_entity_walk_skip. Every call falls back to a neutral answer when the
 * link could not be resolved.
 */
final class EntityPresenceLink {

	private static final MethodHandle TRACKED_INDEX;
	private static final MethodHandle NONE;
	private static final MethodHandle COUNT;
	private static final MethodHandle MARK_EMPTY;
	private static final MethodHandle MARK_UNUSED;
	private static final MethodHandle UNMARK;

	static {
		MethodHandle ti = null;
		MethodHandle none = null;
		MethodHandle count = null;
		MethodHandle me = null;
		MethodHandle mu = null;
		MethodHandle um = null;
		MethodHandles.Lookup l = MethodHandles.lookup();
		try {
			Class<?> c = Class.forName("bons.furious.patch.crittersandcompanions_c2.EntityClassCounts",
				false, EntityPresenceLink.class.getClassLoader());
			ti = l.findStatic(c, "trackedIndex",
				MethodType.methodType(int.class, String.class));
			none = l.findStatic(c, "none",
				MethodType.methodType(boolean.class, Level.class, int.class));
			count = l.findStatic(c, "count",
				MethodType.methodType(int.class, Level.class, int.class));
			Class<?> w = Class.forName("bons.furious.patch.client_shake_gate.EntityWalks",
				false, EntityPresenceLink.class.getClassLoader());
			me = l.findStatic(w, "markEmpty",
				MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
			mu = l.findStatic(w, "markUnused",
				MethodType.methodType(boolean.class, String.class, Object.class, Class.class));
			um = l.findStatic(w, "unmark", MethodType.methodType(void.class));
		} catch (Throwable t) {
			LogManager.getLogger("Bons and Furious")
				.warn("Bons and Furious: cannot reach vanilla_entity_class_count_layer / vanilla_entity_walk_skip ({}); the gates of group {} run the stock code", t.toString(), "shake_gates_c49");
		}
		TRACKED_INDEX = ti;
		NONE = none;
		COUNT = count;
		MARK_EMPTY = me;
		MARK_UNUSED = mu;
		UNMARK = um;
	}

	private EntityPresenceLink() {
	}

	static int trackedIndex(String name) {
		try {
			// -1 covers both the unresolved and the throwing case; the other wrappers treat a
			// negative index as no index.
			return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(name);
		} catch (Throwable t) {
			return -1;
		}
	}

	static boolean none(Level level, int index) {
		try {
			// Short-circuits, so a missing handle or a negative index answers false without making
			// the call.
			return NONE != null && index >= 0 && (boolean) NONE.invokeExact(level, index);
		} catch (Throwable t) {
			return false;
		}
	}

	static int count(Level level, int index) {
		try {
			// Here -1 means "unknown" and is distinct from a real count of zero, so callers must
			// check for it before comparing.
			return COUNT == null || index < 0 ? -1 : (int) COUNT.invokeExact(level, index);
		} catch (Throwable t) {
			return -1;
		}
	}

	static boolean markEmpty(String key, Object level, Class<?> base, int index) {
		try {
			// A negative index is refused before the call, so a failed trackedIndex never reaches
			// the helper.
			return MARK_EMPTY != null && index >= 0
				&& (boolean) MARK_EMPTY.invokeExact(key, level, base, index);
		} catch (Throwable t) {
			return false;
		}
	}

	static boolean markUnused(String key, Object level, Class<?> base) {
		try {
			// Takes no index, so it does not depend on trackedIndex succeeding.
			return MARK_UNUSED != null && (boolean) MARK_UNUSED.invokeExact(key, level, base);
		} catch (Throwable t) {
			return false;
		}
	}

	static void unmark() {
		try {
			if (UNMARK != null) {
				// Any exception is swallowed, so a call from a finally block cannot replace an
				// exception already in flight.
				UNMARK.invokeExact();
			}
		} catch (Throwable ignored) {
		}
	}

}
