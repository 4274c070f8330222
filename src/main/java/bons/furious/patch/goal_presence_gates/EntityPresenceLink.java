package bons.furious.patch.goal_presence_gates;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * The link to the presence layer of
 * {@code crittersandcompanions_c2.vanilla_entity_class_count_layer} and to
 * the walk skip of
 * {@code client_shake_gate.vanilla_entity_walk_skip}.
 *
 * <p>Both are reached through {@link MethodHandle}s resolved by name, so
 * this group loads even when they are missing, and whatever is missing
 * leaves the original in charge.</p>
 */
final class EntityPresenceLink {

    /**
     * Each handle is null when its lookup failed. Every wrapper below then returns the answer that
     * lets the original run.
     */
    private static final MethodHandle TRACKED_INDEX;
    private static final MethodHandle NONE;
    private static final MethodHandle MARK_EMPTY;
    private static final MethodHandle UNMARK;

    static {
        MethodHandle trackedIndex = null;
        MethodHandle none = null;
        MethodHandle markEmpty = null;
        MethodHandle unmark = null;
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            // The class is loaded here without being initialized. A failure stops the chain:
            // handles found earlier keep their values and later ones stay null. So a missing walk
            // skip still leaves trackedIndex and none working.
            Class<?> counts = Class.forName(
                    "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts",
                    false, EntityPresenceLink.class.getClassLoader());
            trackedIndex = lookup.findStatic(counts, "trackedIndex",
                    MethodType.methodType(int.class, String.class));
            none = lookup.findStatic(counts, "none",
                    MethodType.methodType(boolean.class, Level.class, int.class));
            Class<?> walks = Class.forName(
                    "bons.furious.patch.client_shake_gate.EntityWalks",
                    false, EntityPresenceLink.class.getClassLoader());
            markEmpty = lookup.findStatic(walks, "markEmpty",
                    MethodType.methodType(boolean.class, String.class, Object.class,
                            Class.class, int.class));
            unmark = lookup.findStatic(walks, "unmark", MethodType.methodType(void.class));
        } catch (Throwable t) {
            LogManager.getLogger("Bons and Furious").warn(
                    "Bons and Furious: cannot reach vanilla_entity_class_count_layer"
                            + " / vanilla_entity_walk_skip ({}); the gates of group"
                            + " goal_presence_gates run the stock code",
                    t.toString());
        }
        TRACKED_INDEX = trackedIndex;
        NONE = none;
        MARK_EMPTY = markEmpty;
        UNMARK = unmark;
    }

    private EntityPresenceLink() {}

    /**
     * @return the tracked index, or -1 when the presence layer is missing or
     *         the class is not tracked.
     */
    static int trackedIndex(String className) {
        try {
            // invokeExact needs the exact declared signature, hence the cast to int. Any throw
            // maps to -1, the same as an untracked class.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(className);
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * @return true when the presence layer is there and the level holds none;
     *         false means run the original.
     */
    static boolean none(Level level, int trackedIndex) {
        try {
            // A negative index, meaning an untracked class, never reaches the layer.
            return NONE != null && trackedIndex >= 0 && (boolean) NONE.invokeExact(level, trackedIndex);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Arms the walk skip for the coming search. Call
     * {@link #unmark()} when it returns.
     *
     * @return true when the walk skip was armed.
     */
    static boolean markEmpty(String key, Object level, Class<?> base, int trackedIndex) {
        try {
            // A false result makes callers run the original without the skip armed.
            return MARK_EMPTY != null && trackedIndex >= 0
                    && (boolean) MARK_EMPTY.invokeExact(key, level, base, trackedIndex);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Callers run this in a finally block so the skip never outlives one search. A missing handle
     * or any throw is silently ignored.
     */
    static void unmark() {
        try {
            if (UNMARK != null) {
                UNMARK.invokeExact();
            }
        } catch (Throwable ignored) {
        }
    }
}
