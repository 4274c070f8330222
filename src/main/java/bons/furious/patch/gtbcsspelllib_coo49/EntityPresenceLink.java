/*
 * Binds four static methods of two other classes through method handles when this class loads, so
 * the group still loads when those classes are absent. The static initializer resolves both
 * classes and all four handles, then publishes them only if every lookup succeeds; otherwise it
 * logs one warning and leaves all four null. Each wrapper checks its handle and catches anything
 * the call throws, falling back to a neutral answer. Callers pair markEmpty with unmark.
 */
package bons.furious.patch.gtbcsspelllib_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reaches the seams of {@code vanilla_entity_class_count_layer} and
 * {@code vanilla_entity_walk_skip} through {@link MethodHandles}, so this
 * group loads whether or not those classes are present. If any seam cannot
 * be found, none is used: {@code trackedIndex} answers -1, {@code none} and
 * {@code markEmpty} answer false and {@code unmark} does nothing, so every
 * gate runs the stock code.
 */
final class EntityPresenceLink {

    private static final MethodHandle TRACKED_INDEX;
    private static final MethodHandle NONE;
    private static final MethodHandle MARK_EMPTY;
    private static final MethodHandle UNMARK;

    static {
        MethodHandle tracked = null;
        MethodHandle none = null;
        MethodHandle markEmpty = null;
        MethodHandle unmark = null;
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            // Passing false loads the class without running its static initializer, and this
            // class's own loader is used to find it.
            Class<?> counts = Class.forName(
                "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts",
                false, EntityPresenceLink.class.getClassLoader());
            Class<?> walks = Class.forName(
                "bons.furious.patch.client_shake_gate.EntityWalks",
                false, EntityPresenceLink.class.getClassLoader());
            // findStatic needs the exact parameter and return types, so a changed signature throws
            // here and sends every handle to the catch.
            MethodHandle foundTracked = lookup.findStatic(
                counts, "trackedIndex", MethodType.methodType(int.class, String.class));
            MethodHandle foundNone = lookup.findStatic(
                counts, "none", MethodType.methodType(boolean.class, Level.class, int.class));
            MethodHandle foundMarkEmpty = lookup.findStatic(
                walks, "markEmpty",
                MethodType.methodType(boolean.class, String.class, Object.class,
                    Class.class, int.class));
            MethodHandle foundUnmark = lookup.findStatic(walks, "unmark", MethodType.methodType(void.class));
            // assigned together: a partial link is never used
            tracked = foundTracked;
            none = foundNone;
            markEmpty = foundMarkEmpty;
            unmark = foundUnmark;
        } catch (Throwable t) {
            LogManager.getLogger("Bons and Furious").warn(
                "Bons and Furious: cannot reach vanilla_entity_class_count_layer / vanilla_entity_walk_skip"
                    + " ({}); the gates of group gtbcsspelllib_coo49 run the stock code",
                t.toString());
        }
        // The finals are set once, after the try, because a blank final cannot be assigned in both
        // try and catch.
        TRACKED_INDEX = tracked;
        NONE = none;
        MARK_EMPTY = markEmpty;
        UNMARK = unmark;
    }

    private EntityPresenceLink() {}

    static int trackedIndex(String name) {
        try {
            // invokeExact needs the call site's types to match the handle exactly; the int cast
            // and String argument provide that, and any throw answers -1.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(name);
        } catch (Throwable t) {
            return -1;
        }
    }

    static boolean none(Level level, int index) {
        try {
            // A negative index, such as the -1 of an untracked name, stops before the handle is
            // called.
            return NONE != null && index >= 0 && (boolean) NONE.invokeExact(level, index);
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean markEmpty(String key, Object level, Class<?> base, int index) {
        try {
            return MARK_EMPTY != null && index >= 0
                && (boolean) MARK_EMPTY.invokeExact(key, level, base, index);
        } catch (Throwable t) {
            return false;
        }
    }

    static void unmark() {
        try {
            if (UNMARK != null) {
                // No result comes back, so a failed unmark goes unnoticed by the caller.
                UNMARK.invokeExact();
            }
        } catch (Throwable t) {
            // best-effort pairing with markEmpty
        }
    }
}
