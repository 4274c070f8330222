/*
 * Decides, for two wither-related entity walks, whether to run them in full, run them with an
 * empty mark set, or skip them. The answer comes from the count layer reached through
 * EntityPresenceLink, using the wither's tracked index, which is resolved once. Each gate falls
 * back to the original call when it is disabled, the level is null, the index is negative or the
 * layer does not report zero withers. In SHADOW mode the full walk always runs, and its result is
 * checked against the layer's answer. Counters and one-time log messages record what each gate
 * did.
 */
package bons.furious.patch.witherreincarnated_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gates the mobs' avoid-wither entity searches and the wither music loop's entity walk on
 * the count layer's answer that the level holds no wither. The SHADOW flag runs them in
 * full instead and checks that answer against what they find.
 */
public final class WrWitherScans {
    public static final String KEY = "witherreincarnated_wither_scan_presence_gate";
    public static final String WITHER = "net.minecraft.world.entity.boss.wither.WitherBoss";
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.witherreincarnatedWitherScanPresenceGate", "true"));
    /**
     * Fixed at class load: shadow mode is on only when the property reads "true", in any case.
     */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.witherreincarnatedWitherScanPresenceGate.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static long markedEmpty;
    public static long musicSkipped;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static final String MSG_MARK =
            "the mobs' avoid-wither searches walk no entity sections while the level holds no wither";
    private static final String MSG_MUSIC =
            "the wither music loop walks no entities while the client level holds no wither";
    private static final String MSG_SHADOW_MARK =
            "SHADOW MODE: the avoid-wither searches run in full and are checked";
    private static final String MSG_SHADOW_MUSIC =
            "SHADOW MODE: the wither music loop walks every entity and is checked";

    // one bit per message, so each is logged only once
    private static volatile int announced;

    private WrWitherScans() {
    }

    /** The tracked index resolves on first use. */
    private static final class Index {
        /**
         * Holder class: the lookup runs once, on first access, and a -1 result keeps both gates on
         * the original path for good.
         */
        static final int WITHER_INDEX = EntityPresenceLink.trackedIndex("net.minecraft.world.entity.boss.wither.WitherBoss");
    }

    private static void announce(int bit, String what) {
        // Lock-free fast path. The bit is tested again under the lock so that only one thread sets
        // it and logs. Bit 2, for example, tests the mask 4.
        if ((announced & (1 << bit)) != 0) {
            return;
        }
        synchronized (WrWitherScans.class) {
            if ((announced & (1 << bit)) != 0) {
                return;
            }
            announced |= 1 << bit;
        }
        LOGGER.info("Bons and Furious: {}: {}", KEY, what);
    }

    private static void mismatch(String what) {
        long n = SHADOW_MISMATCHES.incrementAndGet();
        // Every mismatch is counted, but only the first 20 are logged.
        if (n <= 20) {
            LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: {}", KEY, n, what);
        }
    }

    /** Wrap of the avoid-wither entity search. */
    public static List avoidSearch(Level level, Class<?> searched, AABB box, Predicate predicate,
                                   Operation<List> original) {
        // Only searches for exactly WitherBoss.class are gated; a search for any other class runs
        // unchanged.
        if (!enabled || searched != WitherBoss.class || level == null) {
            return original.call(level, searched, box, predicate);
        }
        int index = Index.WITHER_INDEX;
        if (index < 0) {
            return original.call(level, searched, box, predicate);
        }
        if (SHADOW) {
            if (!EntityPresenceLink.none(level, index)) {
                return original.call(level, searched, box, predicate);
            }
            announce(0, MSG_SHADOW_MARK);
            List found = original.call(level, searched, box, predicate);
            SHADOW_CHECKS.incrementAndGet();
            // Part entities in the result are not taken as a wither. Only the first real entity
            // found is reported.
            for (Object e : found) {
                if (!(e instanceof PartEntity<?>)) {
                    mismatch("the layer says " + level + " holds no wither, the avoid search found " + e);
                    break;
                }
            }
            return found;
        }
        // The walk skip may decline to set the mark; the search then runs unmarked.
        if (!EntityPresenceLink.markEmpty(KEY, level, searched, index)) {
            return original.call(level, searched, box, predicate);
        }
        markedEmpty++;
        announce(1, MSG_MARK);
        // The search still runs while the mark is set. The finally clause drops the mark even if
        // the search throws, so the mark never outlives this call.
        try {
            return original.call(level, searched, box, predicate);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /** Wrap of the wither music loop's entity list. */
    public static Iterable<Entity> musicEntities(Level level, Operation<Iterable<Entity>> original) {
        if (!enabled || level == null) {
            return original.call(level);
        }
        int index = Index.WITHER_INDEX;
        // Without a confirmed zero count, the full entity list is returned.
        if (index < 0 || !EntityPresenceLink.none(level, index)) {
            return original.call(level);
        }
        if (SHADOW) {
            announce(2, MSG_SHADOW_MUSIC);
            Iterable<Entity> all = original.call(level);
            SHADOW_CHECKS.incrementAndGet();
            for (Entity e : all) {
                if (e instanceof WitherBoss) {
                    mismatch("the layer says the client level holds no wither, its entity list holds " + e);
                    break;
                }
            }
            return all;
        }
        musicSkipped++;
        announce(3, MSG_MUSIC);
        // Given an empty list, the music loop visits no entity at all.
        return List.of();
    }
}
