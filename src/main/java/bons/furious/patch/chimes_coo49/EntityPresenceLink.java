/*
 * Looks up two optional helper classes by name, once, when this class is first loaded, and keeps
 * method handles to their static methods: a per-level entity class count (trackedIndex, none) and
 * a walk marker (markEmpty, markUnused, unmark). Each wrapper answers -1 or false when its handle
 * is missing or the call throws, so ChimesScans falls back to the stock search. A true from
 * markEmpty or markUnused must be followed by unmark, which ChimesScans does in a finally block.
 */
package bons.furious.patch.chimes_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reaches the entity class count layer and the entity walk skip through method handles, so either
 * may be missing. A missing one makes every call answer as if nothing may be skipped.
 */
final class EntityPresenceLink {

    private static final MethodHandle TRACKED_INDEX;
    private static final MethodHandle NONE;
    private static final MethodHandle MARK_EMPTY;
    private static final MethodHandle MARK_UNUSED;
    private static final MethodHandle UNMARK;

    static {
        // Locals gather the results so that each static final field is assigned exactly once,
        // after both try blocks.
        MethodHandle ti = null, none = null, me = null, mu = null, um = null;
        MethodHandles.Lookup l = MethodHandles.lookup();
        ClassLoader loader = EntityPresenceLink.class.getClassLoader();
        // the count layer; a failure is logged once and leaves its handles null
        try {
            // Passing false loads the class without running its static initializer.
            Class<?> c = Class.forName("bons.furious.patch.crittersandcompanions_c2.EntityClassCounts",
                    false, loader);
            ti = l.findStatic(c, "trackedIndex", MethodType.methodType(int.class, String.class));
            none = l.findStatic(c, "none", MethodType.methodType(boolean.class, Level.class, int.class));
        } catch (Throwable t) {
            // Reset in the catch because trackedIndex may have resolved before none failed; the
            // pair is kept whole or not at all.
            ti = null;
            none = null;
            LogManager.getLogger("Bons and Furious")
                    .warn("Bons and Furious: cannot reach vanilla_entity_class_count_layer ({}); the Chimes phantom presence gate runs the stock search", t.toString());
        }
        try {
            // the walk skip has its own try: the two can fail independently
            Class<?> w = Class.forName("bons.furious.patch.client_shake_gate.EntityWalks", false, loader);
            me = l.findStatic(w, "markEmpty", MethodType.methodType(
                    boolean.class, String.class, Object.class, Class.class, int.class));
            mu = l.findStatic(w, "markUnused", MethodType.methodType(
                    boolean.class, String.class, Object.class, Class.class));
            um = l.findStatic(w, "unmark", MethodType.methodType(void.class));
        } catch (Throwable t) {
            // As above, the three walk handles are kept together or all dropped.
            me = null;
            mu = null;
            um = null;
            LogManager.getLogger("Bons and Furious")
                    .warn("Bons and Furious: cannot reach vanilla_entity_walk_skip ({}); the Chimes phantom search switches run the stock search", t.toString());
        }
        TRACKED_INDEX = ti;
        NONE = none;
        MARK_EMPTY = me;
        MARK_UNUSED = mu;
        UNMARK = um;
    }

    private EntityPresenceLink() {
    }

    static int trackedIndex(String name) {
        try {
            // invokeExact needs the call site to match (String)int exactly, hence the int cast; -1
            // means untracked, and presence then runs the stock search.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(name);
        } catch (Throwable t) {
            return -1;
        }
    }

    static boolean none(Level level, int index) {
        try {
            // The short-circuit makes a missing handle or negative index answer false, meaning
            // phantoms may be present.
            return NONE != null && index >= 0 && (boolean) NONE.invokeExact(level, index);
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean markEmpty(String key, Object level, Class<?> base, int index) {
        try {
            // UNMARK is required too, so no mark is placed that could not be cleared afterwards.
            return MARK_EMPTY != null && UNMARK != null && index >= 0
                    && (boolean) MARK_EMPTY.invokeExact(key, level, (Class) base, index);
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean markUnused(String key, Object level, Class<?> base) {
        try {
            return MARK_UNUSED != null && UNMARK != null
                    && (boolean) MARK_UNUSED.invokeExact(key, level, (Class) base);
        } catch (Throwable t) {
            return false;
        }
    }

    static void unmark() {
        try {
            if (UNMARK != null) UNMARK.invokeExact();
        } catch (Throwable ignored) {
        }
    }
}
