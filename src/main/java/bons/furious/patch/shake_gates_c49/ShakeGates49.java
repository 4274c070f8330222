/*
 * Holds eight search gates, each identified by an int that indexes the parallel NAMES and KEYS
 * arrays, the Indices table and SEEN, and also selects a bit of the announced mask. The two scan
 * overloads and scanShakesScreen wrap entity searches. When the gate is on, the searched class
 * matches and EntityPresenceLink reports none of the gate's class in the level, they announce the
 * gate once, then either run the search in full for shadow comparison or run it with the
 * empty-walk marker set and cleared in a finally block. renderList instead hands back an empty
 * entity iterable. Count-layer indices are resolved lazily, on first use of Indices.
 */
package bons.furious.patch.shake_gates_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Entity-search gates for several mods, in one place because each is the same skip with a
 * different entity class behind it.
 *
 * <p>While the count layer says the client level holds none of a gate's class, the search runs
 * under the empty-walk marker; the announce line names what is skipped. Box and predicate are
 * passed as {@link Object} and forwarded through MixinExtras' {@link Operation}.
 */
public final class ShakeGates49 {

    private ShakeGates49() {}

    /**
     * Gate ids must stay within the NAMES and KEYS arrays and below 32, because announce shifts 1
     * by the id into an int mask.
     */
    public static final int DODOS = 0;

    public static final int EEEAB = 1;

    public static final int FROM_THE_SHADOWS = 2;

    public static final int MYTHS = 3;

    public static final int CNC_WECHUGE = 4;

    public static final int SD_SHAKES = 5;

    public static final int SD_IGNIVORUS = 6;

    public static final int MYTHS_LEGACY = 7;

    /** One class name per gate. */
    static final String[] NAMES = {
            "com.github.dodo.dodosmobs.entity.effect.ScreenShake_Entity",
            "com.eeeab.eeeabsmobs.sever.entity.effect.EntityCameraShake",
            "net.sonmok14.fromtheshadows.server.entity.projectiles.ScreenShakeEntity",
            "com.ovinter.mythsandlegends.entity.effects.EffectScreenShake",
            "net.imasillylittleguy.cnc.entity.WechugeEntity",
            "com.leon.saintsdragons.server.entity.interfaces.ShakesScreen",
            "com.leon.saintsdragons.server.entity.dragons.ignivorus.Ignivorus",
            "com.ovinter.mythsandlegends.entity.effects.EffectScreenShake",
    };

    /**
     * Indexed by the same gate id as NAMES; the key labels the gate in log lines and is passed to
     * markEmpty.
     */
    static final String[] KEYS = {
            "dodosmobs_shake_scan_presence_gate",
            "eeeabsmobs_shake_scan_presence_gate",
            "fromtheshadows_shake_scan_presence_gate",
            "mythsandlegends_shake_scan_presence_gate",
            "cnc_wechuge_fog_scan_presence_gate",
            "saintsdragons_shake_scan_presence_gate",
            "saintsdragons_skyfall_scan_presence_gate",
            "mythsandlegends_legacy_shake_scan_presence_gate",
    };

    /** Reads a gate's system property; anything but "false" leaves the gate on. */
    private static boolean flag(String option) {
        // For example, -Dbons_and_furious.dodosmobsShakeScanPresenceGate=FALSE turns that gate
        // off, while any other value or no value leaves it on.
        return !"false".equalsIgnoreCase(
                System.getProperty("bons_and_furious." + option, "true"));
    }

    /**
     * Each flag is volatile so it can be changed at runtime. scan receives its flag as the on
     * argument, while scanShakesScreen and renderList read theirs directly.
     */
    public static volatile boolean dodosmobs = flag("dodosmobsShakeScanPresenceGate");

    public static volatile boolean eeeabsmobs = flag("eeeabsmobsShakeScanPresenceGate");

    public static volatile boolean fromtheshadows = flag("fromtheshadowsShakeScanPresenceGate");

    public static volatile boolean mythsandlegends = flag("mythsandlegendsShakeScanPresenceGate");

    public static volatile boolean mythsandlegendsLegacy =
            flag("mythsandlegendsLegacyShakeScanPresenceGate");

    public static volatile boolean cncWechuge = flag("cncWechugeFogScanPresenceGate");

    public static volatile boolean saintsdragons = flag("saintsdragonsShakeScanPresenceGate");

    public static volatile boolean saintsdragonsSkyfall = flag("saintsdragonsSkyfallScanPresenceGate");

    /** Each gate's type index in the count layer, resolved on first use. */
    private static final class Indices {

        /**
         * OF[i] holds the count-layer index for NAMES[i]. It is filled when none first reads
         * Indices.OF, which in scan happens only after a name match.
         */
        static final int[] OF = new int[NAMES.length];

        static {
            for (int i = 0; i < NAMES.length; i++) OF[i] = EntityPresenceLink.trackedIndex(NAMES[i]);
        }

        private Indices() {}
    }

    private static final org.apache.logging.log4j.Logger LOGGER =
            org.apache.logging.log4j.LogManager.getLogger("Bons and Furious");

    /** The class object last matched by name for each gate. */
    private static final Class<?>[] SEEN = new Class<?>[NAMES.length];

    /**
     * One bit per gate, set once that gate's line is logged; for example, after DODOS and MYTHS
     * are announced the mask is 0b1001, which is 9.
     */
    private static volatile int announced;

    private static boolean names(int which, Class<?> searched) {
        if (searched == null) return false;
        // The identity check runs first. A different class object with the same name still passes
        // the string comparison and then replaces the cache.
        if (SEEN[which] == searched) return true;
        if (!searched.getName().equals(NAMES[which])) return false;
        SEEN[which] = searched;
        return true;
    }

    private static void announce(int which) {
        // Fast path without the lock. The recheck and the bit set happen together under the lock,
        // so exactly one caller per gate gets past to the log call.
        if ((announced & (1 << which)) != 0) return;
        synchronized (ShakeGates49.class) {
            if ((announced & (1 << which)) != 0) return;
            announced |= 1 << which;
        }
        // The Ignivorus gate wraps a loop rather than a search, so its message is worded
        // differently.
        if (which == SD_IGNIVORUS) {
            LOGGER.info("Bons and Furious: {}: the skyfall screen effect skips its loop over "
                    + "every client entity while the client level holds no Ignivorus{}",
                    KEYS[which], SHADOW ? " (SHADOW MODE: the loop runs in full and is compared)" : "");
        } else {
            // Logs the simple class name, taken after the last '.'; for example,
            // "...effect.ScreenShake_Entity" becomes "ScreenShake_Entity".
            LOGGER.info("Bons and Furious: {}: the search walks no entity sections while the "
                    + "client level holds no {}{}", KEYS[which],
                    NAMES[which].substring(NAMES[which].lastIndexOf('.') + 1),
                    SHADOW ? " (SHADOW MODE: the search runs in full and is compared)" : "");
        }
    }

    /** Read once: SHADOW MODE — run each search in full and compare it with the layer's answer. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.shakeGates49.shadow");

    public static final java.util.concurrent.atomic.AtomicLong SHADOW_CHECKS =
            new java.util.concurrent.atomic.AtomicLong();

    public static final java.util.concurrent.atomic.AtomicLong SHADOW_MISMATCHES =
            new java.util.concurrent.atomic.AtomicLong();

    /**
     * Counts marked searches across all gates.
     */
    public static long marked;

    @SuppressWarnings("unused")
    public static long loopsSkipped;

    /**
     * Returns found unchanged. The first element that is not a PartEntity counts as one mismatch
     * for this search, and the mismatch counter is shared by all gates, so only 20 warnings are
     * logged in total.
     */
    private static List shadow(int which, List found, Object level) {
        SHADOW_CHECKS.incrementAndGet();
        for (Object e : found) {
            if (e instanceof net.neoforged.neoforge.entity.PartEntity) continue;
            if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no "
                        + "{}, the search found {}", KEYS[which], SHADOW_MISMATCHES.get(), level,
                        NAMES[which], e);
            }
            break;
        }
        return found;
    }

    private static boolean none(int which, Object level) {
        // A non-Level argument yields false, which makes the search run in full.
        return level instanceof Level l
                && EntityPresenceLink.none(l, Indices.OF[which]);
    }

    /** The three-argument search: type and box. */
    public static List scan(boolean on, int which, Object level, Class<?> searched, Object box,
                            Operation<List> original) {
        // Cheapest checks first: the flag, then the class, then the count lookup, so Indices is
        // first touched only after a name match.
        if (!on || !names(which, searched) || !none(which, level))
            return original.call(level, searched, box);
        announce(which);
        if (SHADOW) return shadow(which, original.call(level, searched, box), level);
        // If the marker is refused, the search runs unmarked.
        if (!EntityPresenceLink.markEmpty(KEYS[which], level, searched, Indices.OF[which]))
            return original.call(level, searched, box);
        marked++;
        // Clearing the marker in finally keeps it from leaking past this call, even when the
        // search throws.
        try {
            return original.call(level, searched, box);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /** The four-argument search: type, box, and a predicate. */
    public static List scan(boolean on, int which, Object level, Class<?> searched, Object box,
                            Object predicate, Operation<List> original) {
        // Same flow as the three-argument form, with the predicate forwarded on every path.
        if (!on || !names(which, searched) || !none(which, level))
            return original.call(level, searched, box, predicate);
        announce(which);
        if (SHADOW) return shadow(which, original.call(level, searched, box, predicate), level);
        if (!EntityPresenceLink.markEmpty(KEYS[which], level, searched, Indices.OF[which]))
            return original.call(level, searched, box, predicate);
        marked++;
        try {
            return original.call(level, searched, box, predicate);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /**
     * The Saint's Dragons search for every {@link Mob}, gated on the count of its
     * {@code ShakesScreen} entities rather than on the searched class.
     */
    public static List scanShakesScreen(Object level, Class<?> searched, Object box,
                                        Object predicate, Operation<List> original) {
        // Matches the searched class by identity with Mob.class, but checks the count for the
        // ShakesScreen gate's class instead.
        if (!saintsdragons || searched != Mob.class || !none(SD_SHAKES, level))
            return original.call(level, searched, box, predicate);
        announce(SD_SHAKES);
        if (SHADOW) return shadow(SD_SHAKES, original.call(level, searched, box, predicate), level);
        // The marker receives Mob.class as the searched type together with the ShakesScreen index.
        if (!EntityPresenceLink.markEmpty(KEYS[SD_SHAKES], level, Mob.class, Indices.OF[SD_SHAKES]))
            return original.call(level, searched, box, predicate);
        marked++;
        try {
            return original.call(level, searched, box, predicate);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /**
     * The skyfall screen effect's loop over every client entity. It is not a search, so the
     * level's entity list itself is replaced by an empty one while the level holds no Ignivorus.
     */
    public static Iterable renderList(Object level, Operation<Iterable> original) {
        // No class test here, because this wraps a fetch of the level's entity list rather than a
        // typed search.
        if (!saintsdragonsSkyfall || !none(SD_IGNIVORUS, level))
            return original.call(level);
        announce(SD_IGNIVORUS);
        if (SHADOW) {
            // Shadow mode walks the real list and counts one mismatch for the first element whose
            // class or superclass is named Ignivorus.
            Iterable all = original.call(level);
            SHADOW_CHECKS.incrementAndGet();
            for (Object e : all) {
                // Null elements are skipped.
                if (e == null || !isIgnivorus(e.getClass())) continue;
                if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                    LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds "
                            + "no Ignivorus, the client entity list holds {}", KEYS[SD_IGNIVORUS],
                            SHADOW_MISMATCHES.get(), level, e);
                }
                break;
            }
            return all;
        }
        // The empty list makes the caller's loop run zero times.
        loopsSkipped++;
        return java.util.Collections.emptyList();
    }

    private static boolean isIgnivorus(Class<?> type) {
        // Walks only the superclass chain, so a subclass of Ignivorus matches while interfaces are
        // not checked.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (c.getName().equals(NAMES[SD_IGNIVORUS])) return true;
        }
        return false;
    }
}
