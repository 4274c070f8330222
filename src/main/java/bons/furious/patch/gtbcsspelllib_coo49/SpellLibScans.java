package bons.furious.patch.gtbcsspelllib_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Presence gate for Spell Library's screen effect entity searches: while the
 * class count layer says the level holds none of the searched effect entity
 * class, the search runs with the entity walk marked empty, so no entity
 * sections are walked.
 * <p>
 * Switched off with system property
 * {@code bons_and_furious.gtbcsSpellLibShakeScanPresenceGate=false};
 * {@code .shadow=true} runs the searches in full and compares them with
 * the layer.
 */
public final class SpellLibScans {

    public static final String KEY = "gtbcs_spell_lib_shake_scan_presence_gate";

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.gtbcsSpellLibShakeScanPresenceGate", "true"));

    // Searches the layer answers empty still run in full; a search that
    // finds something is counted, logged and returned as found.
    public static final boolean SHADOW =
        Boolean.getBoolean("bons_and_furious.gtbcsSpellLibShakeScanPresenceGate.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Searches run with the entity walk marked empty. */
    public static long markedEmpty;

    // The searched effect entity classes, matched by name.
    static final String[] NAMES = {
        "com.gametechbc.spelllib.entity.GSLScreenShakeEntity",
        "com.gametechbc.spelllib.entity.GSLFollowingScreenShakeEntity",
        "com.gametechbc.spelllib.entity.GSLScreenFlashEntity",
        "com.gametechbc.spelllib.entity.GSLPowerInversionEntity"
    };

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Slots are written without locking. A racing write only repeats the name match, because a
     * slot only ever receives a class whose name equals NAMES[i].
     */
    private static final Class<?>[] SEEN = new Class<?>[NAMES.length];

    /**
     * A check-then-set without a lock, so two threads racing may both log the line.
     */
    private static volatile boolean announced;

    private SpellLibScans() {}

    /** The tracked class index of each name, looked up on first use. */
    private static final class Indices {
        static final int[] OF = new int[NAMES.length];
        static {
            for (int i = 0; i < NAMES.length; i++) {
                OF[i] = EntityPresenceLink.trackedIndex(NAMES[i]);
            }
        }
    }

    /**
     * The position of the searched class in {@link #NAMES}, or -1. A class
     * matched once by name is remembered and then matched by reference.
     */
    private static int kind(Class<?> searched) {
        if (searched == null) {
            return -1;
        }
        for (int i = 0; i < NAMES.length; i++) {
            if (SEEN[i] == searched) {
                return i;
            }
        }
        // This is the slow path, taken once per class object. A same-named class from another
        // loader replaces the remembered one but still maps to the same position.
        String n = searched.getName();
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(n)) {
                SEEN[i] = searched;
                return i;
            }
        }
        return -1;
    }

    private static void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: {}: SpellLib's screen effect searches"
                + " walk no entity sections while the client level holds none"
                + " of the searched effect entities{}",
            KEY, SHADOW ? " (SHADOW MODE: the searches run in full and are compared)" : "");
    }

    /** Wraps a class-filtered entity search of Spell Library. */
    public static List scan(Level level, Class<?> searched, AABB box, Operation<List> original) {
        // A null level is passed straight to the stock search, never to the layer.
        if (!enabled || level == null) {
            return original.call(level, searched, box);
        }
        int which = kind(searched);
        if (which < 0) {
            return original.call(level, searched, box);
        }
        int index = Indices.OF[which];
        if (index < 0 || !EntityPresenceLink.none(level, index)) {
            // the layer does not track the class, or the level may hold some
            // of it: the stock search runs exactly as always.
            return original.call(level, searched, box);
        }
        announce();
        if (SHADOW) {
            List found = original.call(level, searched, box);
            SHADOW_CHECKS.incrementAndGet();
            // At most one mismatch is counted per search, because the loop breaks after the first
            // non-part entity found.
            for (Object e : found) {
                if (e instanceof PartEntity) {
                    continue; // part entities are not counted as a mismatch
                }
                long n = SHADOW_MISMATCHES.incrementAndGet();
                // Only the first 20 mismatches are logged; the counter keeps going.
                if (n <= 20) {
                    LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no {}, the search found {}",
                        KEY, n, level, NAMES[which], e);
                }
                break;
            }
            return found; // shadow always serves the true search
        }
        // When the walk cannot be marked empty, the stock search runs.
        if (!EntityPresenceLink.markEmpty(KEY, level, searched, index)) {
            return original.call(level, searched, box);
        }
        // A plain counter, so increments racing on several threads may be lost.
        markedEmpty++;
        // The finally unmarks even when the stock search throws, so a failure cannot leave the
        // walk marked empty for later searches.
        try {
            return original.call(level, searched, box);
        } finally {
            EntityPresenceLink.unmark();
        }
    }
}
