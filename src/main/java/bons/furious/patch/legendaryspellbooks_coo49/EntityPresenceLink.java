/*
 * Looks up, by class name at class load, static methods of two other classes: trackedIndex and
 * none from the entity class count layer, and markEmpty and unmark from the entity walk skip. Each
 * pair is resolved on its own, and a failure leaves both handles of that pair null and logs one
 * warning. The wrappers then give neutral answers (-1, false, or nothing) whenever a handle is
 * missing or its call throws, so callers such as LsTornadoGate fall back to the stock search. A
 * caller that gets true from markEmpty must call unmark afterwards.
 */
package bons.furious.patch.legendaryspellbooks_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reaches the entity class count layer and the entity walk skip by name, so that the gates of
 * group legendaryspellbooks_coo49 fall back to the stock code when either is missing.
 */
final class EntityPresenceLink {
    private static final MethodHandle TRACKED_INDEX;
    private static final MethodHandle NONE;
    private static final MethodHandle MARK_EMPTY;
    private static final MethodHandle UNMARK;

    static {
        // Locals collect the handles so that each final field is assigned exactly once at the end,
        // whichever lookup fails.
        MethodHandle trackedIndex = null;
        MethodHandle none = null;
        MethodHandle markEmpty = null;
        MethodHandle unmark = null;
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        ClassLoader loader = EntityPresenceLink.class.getClassLoader();

        try {
            // Initialize false only locates the class without running its static initializer;
            // Throwable is caught so linkage errors also end in the fallback.
            Class<?> gate = Class.forName("bons.furious.patch.crittersandcompanions_c2.EntityClassCounts", false, loader);
            trackedIndex = lookup.findStatic(gate, "trackedIndex", MethodType.methodType(int.class, String.class));
            none = lookup.findStatic(gate, "none", MethodType.methodType(boolean.class, Level.class, int.class));
        } catch (Throwable t) {
            // Both are cleared together, so trackedIndex answers -1 and callers never reach none
            // with a real index but no handle.
            trackedIndex = null;
            none = null;
            LogManager.getLogger("Bons and Furious").warn(
                "Bons and Furious: cannot reach vanilla_entity_class_count_layer ({}); the gates of group legendaryspellbooks_coo49 run the stock code",
                t.toString());
        }

        try {
            Class<?> walk = Class.forName("bons.furious.patch.client_shake_gate.EntityWalks", false, loader);
            markEmpty = lookup.findStatic(walk, "markEmpty", MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
            unmark = lookup.findStatic(walk, "unmark", MethodType.methodType(void.class));
        } catch (Throwable t) {
            // Cleared as a pair; markEmpty also checks UNMARK, so a mark is never set when it
            // cannot be removed.
            markEmpty = null;
            unmark = null;
            LogManager.getLogger("Bons and Furious").warn(
                "Bons and Furious: cannot reach vanilla_entity_walk_skip ({}); the tornado search of group legendaryspellbooks_coo49 runs the stock code",
                t.toString());
        }

        TRACKED_INDEX = trackedIndex;
        NONE = none;
        MARK_EMPTY = markEmpty;
        UNMARK = unmark;
    }

    private EntityPresenceLink() {}

    static int trackedIndex(String fqn) {
        try {
            // invokeExact needs the call site type to be exactly (String)int, which the int cast
            // supplies; a mismatch throws and ends in -1.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(fqn);
        } catch (Throwable t) {
            return -1;
        }
    }

    static boolean none(Level level, int index) {
        try {
            // False means the level may hold the class; a negative index never reaches the handle.
            return NONE != null && index >= 0 && (boolean) NONE.invokeExact(level, index);
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean markEmpty(String flag, Object level, Class<?> base, int index) {
        try {
            // True only when the walk skip accepted the mark for this flag, level, class and
            // index.
            return MARK_EMPTY != null && UNMARK != null && index >= 0
                && (boolean) MARK_EMPTY.invokeExact(flag, level, base, index);
        } catch (Throwable t) {
            return false;
        }
    }

    static void unmark() {
        try {
            // Does nothing when the walk skip could not be reached.
            if (UNMARK != null)
                UNMARK.invokeExact();
        } catch (Throwable ignored) {
            // A failing unmark is ignored.
        }
    }
}
