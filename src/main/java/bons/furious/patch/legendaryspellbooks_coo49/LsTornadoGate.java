package bons.furious.patch.legendaryspellbooks_coo49;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The legendary_spellbooks_tornado_presence_gate fix: the entity tick's tornado search walks no
 * entity sections while the level holds no tornado.
 */
public final class LsTornadoGate {
    public static final String KEY = "legendary_spellbooks_tornado_presence_gate";

    /** The tracked class the gate answers for. */
    public static final String TORNADO =
        "net.miauczel.legendary_monsters.entity.AnimatedMonster.Projectile.Tornado";

    /** Flip off with the system property. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.legendarySpellbooksTornadoPresenceGate", "true"));

    /** Run the searches in full and log where the layer's answer was wrong. */
    public static final boolean SHADOW = Boolean.getBoolean(
        "bons_and_furious.legendarySpellbooksTornadoPresenceGate.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Counters. */
    public static long markedEmpty;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Messages already logged, one bit each. */
    private static volatile int announced;

    private LsTornadoGate() {}

    private static final class Index {
        /** -1 when the layer cannot be reached or does not track the class. */
        static final int TORNADO_INDEX = EntityPresenceLink.trackedIndex(TORNADO);
    }

    /** Log one of the flag's messages, once. */
    private static void announce(int bit, String text) {
        synchronized (LsTornadoGate.class) {
            if ((announced & (1 << bit)) != 0)
                return;
            announced |= 1 << bit;
        }

        LOGGER.info("Bons and Furious: {}: {}", KEY, text);
    }

    /** True when {@code target} is the tornado class; the last match is remembered. */
    private static boolean names(Class<?> target) {
        if (target == null)
            return false;

        if (target == seen)
            return true;

        if (!TORNADO.equals(target.getName()))
            return false;

        seen = target;
        return true;
    }

    private static volatile Class<?> seen;

    /** Stands in for the entity tick's {@code level.getEntitiesOfClass(entityClass, box)}. */
    public static List tornadoSearch(Level level, Class entityClass, AABB box) {
        if (!enabled || !names(entityClass))
            return level.getEntitiesOfClass(entityClass, box);

        int index = Index.TORNADO_INDEX;
        if (index < 0)
            return level.getEntitiesOfClass(entityClass, box);

        if (SHADOW) {
            if (!EntityPresenceLink.none(level, index))
                return level.getEntitiesOfClass(entityClass, box);

            announce(0, "SHADOW MODE: the tornado searches of the entity tick run in full and are checked");
            List found = level.getEntitiesOfClass(entityClass, box);
            SHADOW_CHECKS.incrementAndGet();
            for (Object entity : found) {
                if (entity instanceof PartEntity<?>)
                    continue;
                // The layer said the level holds none, yet the search found one.
                long count = SHADOW_MISMATCHES.incrementAndGet();
                if (count <= 20)
                    LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no tornado, the search found {}",
                        KEY, count, level, entity);
                break;
            }
            return found;
        }

        if (!EntityPresenceLink.markEmpty(KEY, level, entityClass, index))
            return level.getEntitiesOfClass(entityClass, box);

        markedEmpty++;
        if ((announced & (1 << 1)) == 0)
            announce(1, "the entity tick's tornado search walks no entity sections while the level holds no tornado");

        try {
            return level.getEntitiesOfClass(entityClass, box);
        } finally {
            EntityPresenceLink.unmark();
        }
    }
}
