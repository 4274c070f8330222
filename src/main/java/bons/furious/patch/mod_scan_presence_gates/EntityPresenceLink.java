/*
 * Looks up static method handles by class name once, when this class loads: two into the entity
 * class count layer and three into the entity walk marker. Each lookup uses this class's own
 * loader and does not initialize the target class. The two groups fail independently, so a missing
 * class disables only its own handles. Each wrapper answers -1, false or does nothing when its
 * handle is null or the call throws, which leaves the gates to run the stock search.
 */
package bons.furious.patch.mod_scan_presence_gates;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reaches vanilla_entity_class_count_layer and vanilla_entity_walk_skip through method handles
 * looked up by name; a missing handle answers -1, false or nothing, so the stock search runs.
 */
final class EntityPresenceLink {

    private static final MethodHandle TRACKED_INDEX;
    private static final MethodHandle NONE;
    private static final MethodHandle MARK_EMPTY;
    private static final MethodHandle MARK_UNUSED;
    private static final MethodHandle UNMARK;

    static {
        // Locals collect the handles so that each final field is assigned exactly once, after both
        // tries.
        MethodHandle ti = null, none = null, me = null, mu = null, um = null;
        MethodHandles.Lookup l = MethodHandles.lookup();
        ClassLoader loader = EntityPresenceLink.class.getClassLoader();
        try {
            Class<?> c = Class.forName("bons.furious.patch.crittersandcompanions_c2.EntityClassCounts", false, loader);
            ti = l.findStatic(c, "trackedIndex", MethodType.methodType(int.class, String.class));
            none = l.findStatic(c, "none", MethodType.methodType(boolean.class, Level.class, int.class));
        } catch (Throwable t) {
            // If only the second lookup fails, this also clears the first handle, so the count
            // layer is used whole or not at all.
            ti = none = null;
            LogManager.getLogger("Bons and Furious").warn("Bons and Furious: cannot reach vanilla_entity_class_count_layer ({}); the gates of group mod_scan_presence_gates run the stock search", t.toString());
        }
        try {
            Class<?> w = Class.forName("bons.furious.patch.client_shake_gate.EntityWalks", false, loader);
            me = l.findStatic(w, "markEmpty", MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
            mu = l.findStatic(w, "markUnused", MethodType.methodType(boolean.class, String.class, Object.class, Class.class));
            um = l.findStatic(w, "unmark", MethodType.methodType(void.class));
        } catch (Throwable t) {
            // Cleared together for the same reason: the three walk handles are used as a set.
            me = mu = um = null;
            LogManager.getLogger("Bons and Furious").warn("Bons and Furious: cannot reach vanilla_entity_walk_skip ({}); the gates of group mod_scan_presence_gates run the stock search", t.toString());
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
            // invokeExact needs the call site's types to match the looked-up type exactly, so the
            // cast to int is required; a mismatch throws and is answered as -1.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(name);
        } catch (Throwable t) {
            return -1;
        }
    }

    static boolean none(Level level, int index) {
        try {
            // A negative index, such as -1 for an untracked name, skips the call and answers
            // false, meaning "not known to be empty".
            return NONE != null && index >= 0 && (boolean) NONE.invokeExact(level, index);
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean markUnused(String key, Object level, Class<?> base) {
        try {
            // The raw Class cast makes the call-site type match the handle's Class parameter
            // exactly, as invokeExact requires.
            return MARK_UNUSED != null && (boolean) MARK_UNUSED.invokeExact(key, level, (Class) base);
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean markEmpty(String key, Object level, Class<?> base, int index) {
        try {
            return MARK_EMPTY != null && index >= 0 && (boolean) MARK_EMPTY.invokeExact(key, level, (Class) base, index);
        } catch (Throwable t) {
            return false;
        }
    }

    static void unmark() {
        try {
            // A missing handle or a thrown error is ignored, so unmarking never interrupts the
            // caller.
            if (UNMARK != null) UNMARK.invokeExact();
        } catch (Throwable ignored) {
        }
    }
}
