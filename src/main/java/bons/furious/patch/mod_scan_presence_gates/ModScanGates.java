package bons.furious.patch.mod_scan_presence_gates;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Presence gates for mod entity searches. When the level's presence layer says it holds none
 * of the entities a site searches for, the search is run under a marker or answered with an
 * empty list instead of walking the entity sections.
 * <p>Every site is named by an index into {@link #CLASSES} and {@link #KEYS}. The gates are on
 * unless {@code -Dbons_and_furious.borninchaosMinionScanPresenceGate=false},
 * {@code -Dbons_and_furious.cataclysmDeeplingRidePresenceGate=false} or
 * {@code -Dbons_and_furious.cncCaribouDashPresenceGate=false} is set. With
 * {@code -Dbons_and_furious.modScanGates.shadow=true} the search runs in full and its result
 * is checked against the layer's answer.</p>
 */
public final class ModScanGates {

    // Site indices into CLASSES and KEYS.
    public static final int BIC_BONESCALLER = 0;
    /**
     * Four Born in Chaos sites (0 to 3) come before the Deepling and caribou sites, and all four
     * share BIC_KEY.
     */
    public static final int BIC_MISSIONARY = 1;
    public static final int BIC_PUMPKIN = 2;
    public static final int BIC_SPIDER = 3;
    public static final int DEEPLING = 4;
    public static final int CARIBOU = 5;

    // The searched classes, by name so their owning mods stay optional.
    public static final String BABY_SKELETON = "net.mcreator.borninchaosv.entity.ControlledBabySkeletonEntity";
    public static final String SPIRITUAL_ASSISTANT = "net.mcreator.borninchaosv.entity.ControlledSpiritualAssistantEntity";
    public static final String MR_PUMPKIN = "net.mcreator.borninchaosv.entity.MrPumpkinControlledEntity";
    public static final String BABY_SPIDER = "net.mcreator.borninchaosv.entity.BabySpiderControlledEntity";
    /**
     * Only the text after the last '.' is logged, so this site reads "Coralssus_Entity" in its
     * message.
     */
    public static final String CORALSSUS = "com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.Coralssus_Entity";
    public static final String CARIBOU_ENTITY = "net.imasillylittleguy.cnc.entity.CaribouEntity";

    // The searched classes per site; the first of each site is the class its call site searches for.
    static final String[][] CLASSES = {
        {BABY_SKELETON, SPIRITUAL_ASSISTANT},
        {BABY_SKELETON},
        {MR_PUMPKIN},
        {BABY_SPIDER},
        {CORALSSUS},
        {CARIBOU_ENTITY},
    };
    /**
     * One key for the four minion sites, so they share one log line and one key in the presence
     * layer.
     */
    static final String BIC_KEY = "borninchaos_minion_scan_presence_gate";
    static final String[] KEYS = {BIC_KEY, BIC_KEY, BIC_KEY, BIC_KEY,
            "cataclysm_deepling_ride_presence_gate", "cnc_caribou_dash_presence_gate"};

    /**
     * These three can be changed at runtime; SHADOW below is fixed at class load.
     */
    public static volatile boolean borninchaos = flag("borninchaosMinionScanPresenceGate");
    public static volatile boolean deepling = flag("cataclysmDeeplingRidePresenceGate");
    public static volatile boolean caribou = flag("cncCaribouDashPresenceGate");

    private static boolean flag(String name) {
        // Only "false", in any case, turns a gate off; an absent or other value leaves it on.
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /**
     * Unlike the gates, shadow mode is on only for "true" (any case), and it is read once at class
     * load.
     */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.modScanGates.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    // Searches run while the layer was marked empty for the searched class.
    public static long markedEmpty;
    // Searches run while the layer was marked unused for the searched class.
    public static long markedUnused;
    // Searches that returned before walking anything.
    public static long answered;

    private ModScanGates() {}

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    // The searched class per site, remembered once its name matched the site's first class.
    private static final Class<?>[] SEEN = new Class<?>[CLASSES.length];

    // The tracked presence indices of every site's classes, resolved on first use.
    private static final class Indices {
        /**
         * Holding these in a nested class delays the trackedIndex lookups until a site first asks
         * for them.
         */
        static final int[][] OF = new int[CLASSES.length][];

        static {
            for (int i = 0; i < CLASSES.length; i++) {
                OF[i] = new int[CLASSES[i].length];
                for (int k = 0; k < CLASSES[i].length; k++) {
                    OF[i][k] = EntityPresenceLink.trackedIndex(CLASSES[i][k]);
                }
            }
        }
    }

    // Whether the level holds none of this site's classes.
    private static boolean noneOf(int site, Level level) {
        // One tracked class present is enough to run the search normally.
        for (int index : Indices.OF[site]) {
            if (!EntityPresenceLink.none(level, index)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by name, since the class may be loaded by the mod's loader; only the site's first
     * class is compared.
     */
    private static boolean names(int site, Class<?> searched) {
        if (searched == null) {
            return false;
        }
        // Once a class has matched, later calls compare by identity and skip getName.
        if (SEEN[site] == searched) {
            return true;
        }
        if (!searched.getName().equals(CLASSES[site][0])) {
            return false;
        }
        // Another class with the same name overwrites this entry and still matches.
        SEEN[site] = searched;
        return true;
    }

    /**
     * Bits 0, 6, 7 and 8 are used; bit 8 is shared by the non-Deepling scan sites and caribouScan,
     * so only the first of them logs.
     */
    private static volatile int announced;

    // Each bit is logged once per JVM, the first time its fast path applies.
    private static void announce(int bit, String key, String what) {
        // This lock-free read skips the lock once the bit is set; the bit is checked again under
        // the lock so only one thread logs.
        if ((announced & 1 << bit) != 0) {
            return;
        }
        synchronized (ModScanGates.class) {
            if ((announced & 1 << bit) != 0) {
                return;
            }
            announced |= 1 << bit;
        }
        LOGGER.info("Bons and Furious: {}: {}{}",
                key, what, SHADOW ? " (SHADOW MODE: the search runs in full and is checked)" : "");
    }

    // Whether the entity's class, or one of its superclasses, is one of this site's classes.
    private static boolean isSiteClass(int site, Object e) {
        // Walks superclasses so subclasses of a site class also count; classes are compared by
        // name.
        for (Class<?> k = e.getClass(); k != null; k = k.getSuperclass()) {
            for (String n : CLASSES[site]) {
                if (k.getName().equals(n)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void mismatch(String key, String what) {
        // The count keeps rising, but only the first 20 mismatches are logged.
        if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: {}",
                    key, SHADOW_MISMATCHES.get(), what);
        }
    }

    /**
     * The Born in Chaos minion searches for {@code Entity}. When the level holds no minion of
     * the searching procedure, the search runs with the layer marked unused for
     * {@code Entity}; anything else runs the original call untouched.
     */
    public static List minionScan(int site, Object level, Class<?> searched, Object box,
            Object predicate, Operation<List> original) {
        // Only a search for exactly Entity is gated; the presence check runs last, after the
        // cheaper tests.
        if (borninchaos && searched == Entity.class && level instanceof Level l && noneOf(site, l)) {
            announce(0, BIC_KEY,
                    "the items' minion searches walk no entity sections while the level holds none of the minions they tame");
            if (SHADOW) {
                // In shadow mode the real result is returned unchanged; only one mismatch is
                // logged per call.
                List found = original.call(level, searched, box, predicate);
                SHADOW_CHECKS.incrementAndGet();
                for (Object e : found) {
                    if (e != null && isSiteClass(site, e)) {
                        mismatch(BIC_KEY, "the layer says " + level + " holds no minion of procedure "
                                + site + ", the search found " + e);
                        break;
                    }
                }
                return found;
            }
            // When the layer refuses the mark, the search runs plainly and is not counted.
            if (!EntityPresenceLink.markUnused(BIC_KEY, level, Entity.class)) {
                return original.call(level, searched, box, predicate);
            }
            markedUnused++;
            // The finally ensures every successful mark is undone, even if the search throws.
            try {
                return original.call(level, searched, box, predicate);
            } finally {
                EntityPresenceLink.unmark();
            }
        }
        return original.call(level, searched, box, predicate);
    }

    /**
     * The canUse of a riding or dry Deepling: its Coralssus search runs with the layer marked
     * unused for the searched class, since the answer is false either way.
     */
    public static boolean deeplingCanUse(boolean ridesOrDry, Object level, Class<?> coralssus,
            Operation<Boolean> original) {
        // No presence check is made: a riding or dry Deepling's answer is taken as false whatever
        // the level holds.
        if (ridesOrDry && deepling && level instanceof Level) {
            announce(6, KEYS[DEEPLING],
                    "a riding or dry Deepling's Coralssus search walks no entity sections (its canUse is false either way)");
            if (SHADOW) {
                boolean result = original.call();
                SHADOW_CHECKS.incrementAndGet();
                // Any true answer contradicts the premise that canUse is false.
                if (result) {
                    mismatch(KEYS[DEEPLING],
                            "a riding or dry Deepling's canUse answered true in " + level);
                }
                return result;
            }
            if (!EntityPresenceLink.markUnused(KEYS[DEEPLING], level, coralssus)) {
                return original.call();
            }
            markedUnused++;
            try {
                return original.call();
            } finally {
                EntityPresenceLink.unmark();
            }
        }
        return original.call();
    }

    /**
     * A search for one site's class: when the level holds none of it, the search runs with the
     * layer marked empty for that class.
     */
    public static List scan(boolean on, int site, Object level, Class<?> searched, Object box,
            Operation<List> original) {
        if (on && names(site, searched) && level instanceof Level l && noneOf(site, l)) {
            String name = CLASSES[site][0];
            // Deepling uses bit 7; every other site shares bit 8 with caribouScan.
            announce(site == DEEPLING ? 7 : 8, KEYS[site],
                    "the search walks no entity sections while the level holds no "
                    + name.substring(name.lastIndexOf('.') + 1));
            if (SHADOW) {
                return shadowEmpty(site, original.call(level, searched, box), level);
            }
            // Only the first class's tracked index is marked empty.
            if (!EntityPresenceLink.markEmpty(KEYS[site], level, searched, Indices.OF[site][0])) {
                return original.call(level, searched, box);
            }
            markedEmpty++;
            try {
                return original.call(level, searched, box);
            } finally {
                EntityPresenceLink.unmark();
            }
        }
        return original.call(level, searched, box);
    }

    /**
     * The caribou search: when the level holds no caribou it is answered with an empty list
     * without walking, counted on the level's profiler like the real search.
     */
    public static List caribouScan(Object level, Class<?> searched, Object box, Object predicate,
            Operation<List> original) {
        if (caribou && names(CARIBOU, searched) && level instanceof Level l && noneOf(CARIBOU, l)) {
            announce(8, KEYS[CARIBOU], "the search is answered without walking while the level "
                    + "holds no CaribouEntity");
            if (SHADOW) {
                return shadowEmpty(CARIBOU, original.call(level, searched, box, predicate), level);
            }
            answered++;
            // Keeps the profiler's getEntities count the same as when the real search runs.
            l.getProfiler().incrementCounter("getEntities");
            // Each call gets a new list, so a caller that changes it affects no other call.
            return new ArrayList<>();
        }
        return original.call(level, searched, box, predicate);
    }

    // Shadow check of an empty answer: the real search ran, and anything it found other than a
    // part entity is a mismatch.
    private static List shadowEmpty(int site, List found, Object level) {
        SHADOW_CHECKS.incrementAndGet();
        for (Object e : found) {
            // Part entities found do not count as mismatches; any other result does, whatever its
            // class.
            if (!(e instanceof PartEntity)) {
                mismatch(KEYS[site], "the layer says " + level + " holds no "
                        + CLASSES[site][0] + ", the search found " + e);
                break;
            }
        }
        return found;
    }
}
