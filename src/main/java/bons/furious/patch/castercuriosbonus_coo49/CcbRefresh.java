package bons.furious.patch.castercuriosbonus_coo49;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Two switches for Caster Curios Bonus's periodic handlers: the Mind to Matter
 * necklace refreshes its health bonus on the server only, and each wearer of a
 * charm or necklace is refreshed on its own schedule, staggered by entity id.
 */
public final class CcbRefresh {
    public static final String SERVER_ONLY_KEY = "caster_curios_bonus_mana_to_health_server_only";
    public static final String PER_WEARER_KEY = "caster_curios_bonus_per_wearer_refresh";

    /** Eureka's charm interval and the Mind to Matter necklace refresh interval, in ticks. */
    public static final int EUREKA_INTERVAL = 20;
    /**
     * The refresh intervals, in ticks.
     */
    public static final int MIND_TO_MATTER_INTERVAL = 10;

    public static volatile boolean serverOnly = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.casterCuriosBonusManaToHealthServerOnly", "true"));

    public static volatile boolean perWearer = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.casterCuriosBonusPerWearerRefresh", "true"));

    /** Client ticks the necklace handler returned before walking anything. */
    public static long clientTicksEnded;
    /** Dues answered from an entity. */
    public static long dueAnswers;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * Bit mask of messages already logged: bit 0 is the necklace switch, bit 1 the per-wearer
     * switch.
     */
    private static volatile int announced;

    private CcbRefresh() {
    }

    private static void announce(int bit, String what) {
        // The lock makes the test and set of the mask one step, so each bit is logged once; the
        // logging itself runs outside the lock.
        synchronized (CcbRefresh.class) {
            if ((announced & (1 << bit)) != 0) return;
            announced |= 1 << bit;
        }
        LOGGER.info("Bons and Furious: {}", what);
    }

    // ── necklace: server-only ─────────────────────────────────────────────

    /**
     * Entity handed to the necklace handlers. Returns null on the client while
     * the switch is on, so the handler finds no wearer there; otherwise the
     * entity itself.
     */
    public static LivingEntity wearer(LivingEntity entity) {
        // With the switch off, or with a null entity, the argument is passed back unchanged.
        if (!serverOnly || entity == null) return entity;

        Level level = entity.level();
        // A null level is treated as the server side, and the entity is returned.
        if (level != null && level.isClientSide) {
            clientTicksEnded++;
            // The unlocked check spares taking the lock on every client tick once the message is
            // out; announce checks again under the lock.
            if ((announced & 1) == 0) {
                announce(0, "caster_curios_bonus_mana_to_health_server_only applies "
                + "(the Mind to Matter necklace refreshes its health bonus on the server only)");
            }
            return null;
        }
        return entity;
    }

    // ── eureka: per-wearer cadence ────────────────────────────────────────

    /**
     * Whether the work is due this tick for the context's wearer: every
     * {@code interval} ticks, offset by the entity id. A null context, or one
     * with no entity, is never due.
     */
    public static boolean due(SlotContext slotContext, int interval) {
        LivingEntity entity = slotContext == null ? null : slotContext.entity();
        // Such calls are not counted in dueAnswers.
        if (entity == null) return false;

        dueAnswers++;
        if ((announced & 2) == 0) {
            announce(1, "caster_curios_bonus_per_wearer_refresh applies "
                + "(each wearer of a Caster Curios Bonus charm or necklace is refreshed on its own schedule)");
        }
        // floorMod keeps the result in 0..interval-1 even when the sum is negative or has
        // overflowed. Example with interval 20: id 3 is due at tickCount 17, 37, 57; id 4 at 16,
        // 36, 56, so wearers fall on different ticks. An interval of 0 throws ArithmeticException.
        return Math.floorMod(entity.tickCount + entity.getId(), interval) == 0;
    }

    /**
     * Value for the handler's tick counter: {@link Integer#MAX_VALUE} when due,
     * {@link Integer#MIN_VALUE} otherwise.
     */
    public static int counterFor(SlotContext slotContext, int interval) {
        // For any positive interval, both extremes lie outside 0..interval, so neither can equal a
        // real tick count.
        return due(slotContext, interval) ? Integer.MAX_VALUE : Integer.MIN_VALUE;
    }
}
