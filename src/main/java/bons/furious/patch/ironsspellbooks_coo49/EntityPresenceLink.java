package bons.furious.patch.ironsspellbooks_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Method-handle bridge to the entity class count layer. Every method degrades to its
 * stock answer when the layer could not be reached: no optimization, never a claimed
 * "no-one is near".
 */
final class EntityPresenceLink {
    /**
     * All three handles are null together or set together. Each is called with invokeExact, so
     * every call site must cast to the exact return type shown here.
     */
    private static final MethodHandle TRACKED_INDEX; // (String) -> int
    private static final MethodHandle NONE;          // (Level, int) -> boolean
    private static final MethodHandle COUNT;         // (Level, int) -> int, -1 when unknown

    static {
        // Locals first so the static finals are assigned exactly once, after the try has settled.
        MethodHandle trackedIndex = null, none = null, count = null;
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            // Looked up by name, so this group does not link against the layer; without it
            // every index is -1 and the stock code runs.
            Class<?> layer = Class.forName("bons.furious.patch.crittersandcompanions_c2.EntityClassCounts", false,
                    EntityPresenceLink.class.getClassLoader());
            trackedIndex = lookup.findStatic(layer, "trackedIndex",
                    MethodType.methodType(int.class, String.class));
            none = lookup.findStatic(layer, "none",
                    MethodType.methodType(boolean.class, Level.class, int.class));
            count = lookup.findStatic(layer, "count",
                    MethodType.methodType(int.class, Level.class, int.class));
        } catch (Throwable t) {
            // If any lookup fails, all three are reset, so a partly linked layer never mixes layer
            // answers with stock ones.
            trackedIndex = none = count = null;
            LogManager.getLogger("Bons and Furious").warn(
                    "Bons and Furious: cannot reach vanilla_entity_class_count_layer ({}); the gate of group ironsspellbooks_coo49 runs the stock code", t.toString());
        }
        TRACKED_INDEX = trackedIndex;
        NONE = none;
        COUNT = count;
    }

    private EntityPresenceLink() {
    }

    static int trackedIndex(String className) {
        try {
            // -1 means untracked; it comes from a missing layer or from any throw during the call.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(className);
        } catch (Throwable t) {
            return -1;
        }
    }

    static boolean none(Level level, int trackedIndex) {
        try {
            // Answers true only when the layer itself says so. A missing layer, a negative index
            // or a throw all give false, which means "someone may be near".
            return NONE != null && trackedIndex >= 0 && (boolean) NONE.invokeExact(level, trackedIndex);
        } catch (Throwable t) {
            return false;
        }
    }

    static int count(Level level, int trackedIndex) {
        try {
            // -1 means unknown. Callers must not compare it as a real count.
            return COUNT == null || trackedIndex < 0 ? -1 : (int) COUNT.invokeExact(level, trackedIndex);
        } catch (Throwable t) {
            return -1;
        }
    }
}
