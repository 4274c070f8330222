/*
 * Lets an entity search for the EffectScreenShake class run under the empty-walk marker whenever
 * the class count layer reports that the level holds none of that class. The static block resolves
 * four method handles by reflection. If any lookup fails, all four are nulled, and each private
 * wrapper then gives a neutral answer (-1, false or no-op), so scan falls through to the original
 * search. scan checks the enabled flag, then the searched class, then the count. It then either
 * runs the search in full and compares in shadow mode, or sets the marker, runs the original and
 * clears the marker in a finally block.
 */
package bons.furious.patch.shake_gates_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gates the Myths and Legends search for {@code EffectScreenShake} entities: while the class
 * count layer says the level holds none, the search runs under the empty-walk marker. The count
 * layer and the marker are reached by reflection, so without them every search runs in full.
 */
public final class MythsShakeGate {

    private MythsShakeGate() {}

    public static final String KEY = "mythsandlegends_shake_scan_presence_gate";

    public static final String EFFECT_SCREEN_SHAKE =
            "com.ovinter.mythsandlegends.entity.effects.EffectScreenShake";

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static final MethodHandle TRACKED_INDEX;

    private static final MethodHandle NONE;

    private static final MethodHandle MARK_EMPTY;

    private static final MethodHandle UNMARK;

    static {
        // These are locals so that each final field below is assigned exactly once after the try,
        // whichever path is taken.
        MethodHandle idx = null, none = null, mark = null, unmark = null;
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        ClassLoader loader = MythsShakeGate.class.getClassLoader();
        try {
            // Passing false loads the class without initializing it here.
            Class<?> counts = Class.forName(
                    "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts", false, loader);
            idx = lookup.findStatic(counts, "trackedIndex",
                    MethodType.methodType(int.class, String.class));
            none = lookup.findStatic(counts, "none",
                    MethodType.methodType(boolean.class, Level.class, int.class));
            Class<?> walks = Class.forName(
                    "bons.furious.patch.client_shake_gate.EntityWalks", false, loader);
            mark = lookup.findStatic(walks, "markEmpty",
                    MethodType.methodType(boolean.class, String.class, Object.class,
                            Class.class, int.class));
            unmark = lookup.findStatic(walks, "unmark", MethodType.methodType(void.class));
        } catch (Throwable t) {
            // Resets all four handles, so a partial success (for example, the counts resolved but
            // the walks missing) never leaves only some of them set.
            idx = none = mark = unmark = null;
            LOGGER.warn("Bons and Furious: cannot reach vanilla_entity_class_count_layer / "
                    + "vanilla_entity_walk_skip ({}); {} runs every search in full",
                    t.toString(), KEY);
        }
        TRACKED_INDEX = idx;
        NONE = none;
        MARK_EMPTY = mark;
        UNMARK = unmark;
    }

    private static final class Index {

        /**
         * The holder class delays this lookup until the first name-matched scan reads
         * Index.EFFECT, rather than when MythsShakeGate loads; -1 means no index is available.
         */
        static final int EFFECT = trackedIndex(EFFECT_SCREEN_SHAKE);

        private Index() {}
    }

    private static int trackedIndex(String name) {
        try {
            // invokeExact needs the call-site type to match the handle exactly, which the (int)
            // cast supplies; any throw maps to -1.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(name);
        } catch (Throwable t) {
            return -1;
        }
    }

    private static boolean none(Object level, int index) {
        // A false answer means the level may hold the class, so an unknown index or a non-Level
        // argument makes the search run in full.
        if (NONE == null || index < 0) return false;
        if (!(level instanceof Level l)) return false;
        try {
            return (boolean) NONE.invokeExact(l, index);
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean markEmpty(Object level, Class<?> searched, int targetIndex) {
        // Requires UNMARK as well, so a mark is only set when it can also be cleared.
        if (MARK_EMPTY == null || UNMARK == null) return false;
        try {
            // The argument types String, Object, Class and int match the handle type that
            // markEmpty was looked up with, as invokeExact demands.
            return (boolean) MARK_EMPTY.invokeExact(KEY, level, searched, targetIndex);
        } catch (Throwable t) {
            return false;
        }
    }

    private static void unmark() {
        try {
            if (UNMARK != null) UNMARK.invokeExact();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Any value other than "false" (compared ignoring case) leaves the gate on: "FALSE" turns it
     * off, while "no" keeps it on.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mythsandlegendsShakeScanPresenceGate", "true"));

    /**
     * Caches the class object that last matched, so repeated searches compare by identity and skip
     * the string comparison.
     */
    private static volatile Class<?> seen;

    private static boolean names(Class<?> searched) {
        if (searched == null) return false;
        if (seen == searched) return true;
        if (!searched.getName().equals(EFFECT_SCREEN_SHAKE)) return false;
        seen = searched;
        return true;
    }

    /**
     * Set before logging, so later calls skip the info line.
     */
    private static volatile boolean announced;

    /** Read once: SHADOW MODE — run each search in full and compare it with the layer's answer. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.shakeGates49.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Times a search ran under the empty-walk marker. */
    @SuppressWarnings("unused")
    public static long marked;

    public static List scan(Object level, Class<?> searched, Object box,
                            Operation<List> original) {
        // When disabled, or when the search is for any other class, the call is a plain
        // pass-through.
        if (!enabled) return original.call(level, searched, box);
        if (!names(searched)) return original.call(level, searched, box);
        int index = Index.EFFECT;
        if (none(level, index)) {
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: {}: the search walks no entity sections while "
                        + "the client level holds no EffectScreenShake{}",
                        KEY, SHADOW ? " (SHADOW MODE: the search runs in full and is compared)" : "");
            }
            if (SHADOW) {
                // Shadow mode returns the real result. Any element that is not a PartEntity
                // contradicts the layer; each search counts at most one mismatch, and only the
                // first 20 mismatches are logged.
                List<?> found = original.call(level, searched, box);
                SHADOW_CHECKS.incrementAndGet();
                for (Object e : found) {
                    if (e instanceof PartEntity) continue;
                    if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                        LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} "
                                + "holds no {}, the search found {}",
                                KEY, SHADOW_MISMATCHES.get(), level, EFFECT_SCREEN_SHAKE, e);
                    }
                    break;
                }
                return found;
            }
            // If the marker could not be set, the search runs unmarked.
            if (!markEmpty(level, searched, index)) return original.call(level, searched, box);
            marked++;
            // The finally block clears the marker even if the original search throws, so the
            // marker never outlives this call.
            try {
                return original.call(level, searched, box);
            } finally {
                unmark();
            }
        }
        return original.call(level, searched, box);
    }
}
