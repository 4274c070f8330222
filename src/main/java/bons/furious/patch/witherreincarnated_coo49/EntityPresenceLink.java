package bons.furious.patch.witherreincarnated_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reaches the entity class count layer and the entity walk skip through method handles
 * looked up by name, so this module does not reference their classes directly. When they
 * cannot be reached, every call falls back to the stock answer ({@code -1} or {@code false}).
 */
final class EntityPresenceLink {
    private static final MethodHandle TRACKED_INDEX;
    private static final MethodHandle NONE;
    private static final MethodHandle MARK_EMPTY;
    private static final MethodHandle UNMARK;

    static {
        // Locals let each final field be assigned exactly once. A failure part way leaves the
        // handles found so far set and the rest null, so the count layer can work without the walk
        // skip.
        MethodHandle trackedIndexHandle = null;
        MethodHandle noneHandle = null;
        MethodHandle markEmptyHandle = null;
        MethodHandle unmarkHandle = null;
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            // Loaded by name through this class's loader without initializing it. A missing class
            // throws here and is caught below.
            Class<?> entityCountClass = Class.forName(
                    "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts",
                    false,
                    EntityPresenceLink.class.getClassLoader()
            );
            // Each method type must match the target's signature exactly, or findStatic throws and
            // every later handle stays null.
            trackedIndexHandle = lookup.findStatic(
                    entityCountClass, "trackedIndex", MethodType.methodType(int.class, String.class)
            );
            noneHandle = lookup.findStatic(
                    entityCountClass, "none", MethodType.methodType(boolean.class, Level.class, int.class)
            );
            Class<?> entityWalksClass = Class.forName(
                    "bons.furious.patch.client_shake_gate.EntityWalks",
                    false,
                    EntityPresenceLink.class.getClassLoader()
            );
            markEmptyHandle = lookup.findStatic(
                    entityWalksClass,
                    "markEmpty",
                    MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class)
            );
            unmarkHandle = lookup.findStatic(entityWalksClass, "unmark", MethodType.methodType(void.class));
        } catch (Throwable t) {
            LogManager.getLogger("Bons and Furious").warn(
                    "Bons and Furious: cannot reach vanilla_entity_class_count_layer / vanilla_entity_walk_skip ({}); the gates of group witherreincarnated_coo49 run the stock code",
                    t.toString()
            );
        }
        TRACKED_INDEX = trackedIndexHandle;
        NONE = noneHandle;
        MARK_EMPTY = markEmptyHandle;
        UNMARK = unmarkHandle;
    }

    private EntityPresenceLink() {
    }

    /** The layer's table index for the class name; -1 when the layer is absent or the call fails. */
    static int trackedIndex(String name) {
        try {
            // invokeExact needs the call-site type to be exactly (String)int, so the int cast is
            // required. A mismatch throws, and the catch turns that into -1.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(name);
        } catch (Throwable t) {
            return -1;
        }
    }

    /** The layer's zero query; false when the layer is absent or the index is negative. */
    static boolean none(Level level, int index) {
        try {
            // Negative indices never reach the layer.
            return NONE != null && index >= 0 && (boolean) NONE.invokeExact(level, index);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Asks the walk skip to mark the level empty; false when it is absent or declines. */
    static boolean markEmpty(String key, Object level, Class<?> base, int index) {
        try {
            // The argument types and the boolean cast must match (String, Object, Class,
            // int)boolean exactly for invokeExact.
            return MARK_EMPTY != null && index >= 0
                    && (boolean) MARK_EMPTY.invokeExact(key, level, base, index);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Drops the mark; a no-op when the walk skip is absent. */
    static void unmark() {
        try {
            if (UNMARK != null) {
                UNMARK.invokeExact();
            }
        } catch (Throwable ignored) {
        }
    }
}
