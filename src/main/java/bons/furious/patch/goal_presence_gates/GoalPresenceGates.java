package bons.furious.patch.goal_presence_gates;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Presence gates for avoid / target goals and entity searches. A goal vouches
 * its candidate class as a presence index ({@link #vouch}); when the level of a
 * vouched goal or search site holds none of that class, the original runs with
 * the walk skip of {@code vanilla_entity_walk_skip} armed. In SHADOW mode the
 * original runs unmarked and any result that contradicts the layer is logged.
 */
public final class GoalPresenceGates {

    /**
     * These are volatile so a change is seen by every thread at the next call. SHADOW below is
     * read once when the class loads and stays fixed.
     */
    public static volatile boolean enabled =
            flag("goalClassPresenceGate");
    public static volatile boolean dummmmmmyScarecrow =
            flag("dummmmmmyScarecrowPresenceGate");

    public static volatile boolean crittersandcompanionsKoiLuck =
            flag("crittersandcompanionsKoiLuckPresenceGate");
    public static volatile boolean crittersandcompanions271KoiLuck =
            flag("crittersandcompanions271KoiLuckPresenceGate");

    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.goalClassPresenceGate.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static long vouched;
    public static long marked;

    /**
     * The key both goal gates arm the walk skip under.
     */
    public static final String AVOID_KEY = "vanilla_goal_class_presence_gate";

    public static final String DUMMY = "net.mehvahdjukaar.dummmmmmy.common.TargetDummyEntity";

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private GoalPresenceGates() {
    }

    /**
     * An unset property, or any value other than "false" (case ignored), means on.
     */
    private static boolean flag(String key) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + key, "true"));
    }

    /**
     * Marks a goal with the presence index of its candidate class, so it
     * can later read the level's flag instead of scanning.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <G> G vouch(boolean on, G goal, Class<?> targetClass) {
        // Interfaces and PartEntity classes are never vouched, so goals aimed at them always run
        // the original.
        if (!on || !(goal instanceof Vouched v) || targetClass == null
                || targetClass.isInterface()
                || PartEntity.class.isAssignableFrom(targetClass)) {
            return goal;
        }
        int index = EntityPresenceLink.trackedIndex(targetClass.getName());
        if (index >= 0) {
            // The index is stored plus one so 0 keeps meaning "not vouched". Tracked index 0 is
            // stored as 1, and none() subtracts the 1 again.
            v.bons$presence(index + 1);
            vouched++;
        }
        return goal;
    }

    private static boolean none(Level level, int vouchedIndex) {
        return vouchedIndex > 0 && level != null
                && EntityPresenceLink.none(level, vouchedIndex - 1);
    }

    /**
     * Logs once, on the first call that reaches a gate while the level is empty.
     */
    private static void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: {}: vouched avoid / target goals skip the section walk of their search while their level holds none of their class{}",
                AVOID_KEY, SHADOW ? " (SHADOW MODE: the original runs every time and is checked)" : "");
    }

    /**
     * Gate for an avoid goal's canUse: when the level holds none of the
     * vouched avoided class, the original runs with the walk skip armed.
     */
    @SuppressWarnings("rawtypes")
    public static boolean avoidCanUse(int vouchedIndex, Level level, Class<?> avoidClass, Supplier<LivingEntity> toAvoid, Operation<Boolean> original) {
        if (!enabled || !none(level, vouchedIndex)) {
            return original.call();
        }
        announce();
        // Shadow mode never arms the skip; it runs the original and checks the result. A true
        // answer or a non-null avoid target contradicts the layer. Only the first 20 mismatches
        // are logged, but the counter keeps counting.
        if (SHADOW) {
            boolean result = original.call();
            SHADOW_CHECKS.incrementAndGet();
            LivingEntity avoided = toAvoid.get();
            if ((result || avoided != null) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no {}, the avoid goal answered {} avoiding {}", AVOID_KEY, SHADOW_MISMATCHES.get(), level, avoidClass.getName(), result, avoided);
            }
            return result;
        }
        // If arming fails, the original still runs, just with the full walk.
        if (!EntityPresenceLink.markEmpty(AVOID_KEY, level, avoidClass, vouchedIndex - 1)) {
            return original.call();
        }
        marked++;
        // The finally block unmarks even when the original throws, so the armed state cannot carry
        // over into the next search.
        try {
            return original.call();
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /**
     * Gate for a target goal's findTarget: when the level holds none of the
     * vouched target class, the original runs with the walk skip armed.
     */
    @SuppressWarnings("rawtypes")
    public static void findTarget(int vouchedIndex, Level level, Class<?> targetClass, Supplier<LivingEntity> target, Operation<Void> original) {
        if (!enabled || !none(level, vouchedIndex)) {
            original.call();
            return;
        }
        announce();
        if (SHADOW) {
            original.call();
            SHADOW_CHECKS.incrementAndGet();
            LivingEntity found = target.get();
            if (found != null && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no {}, the target goal found {}", AVOID_KEY, SHADOW_MISMATCHES.get(), level, targetClass.getName(), found);
            }
            return;
        }

        // Arm the walk skip for the duration of the search.
        if (!EntityPresenceLink.markEmpty(AVOID_KEY, level, targetClass, vouchedIndex - 1)) {
            original.call();
            return;
        }
        marked++;
        try {
            original.call();
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /**
     * Gate for a {@code level.getEntitiesOfClass} site: when the level holds
     * none of the searched class, the search runs with the walk skip armed.
     */
    @SuppressWarnings("rawtypes")
    public static List siteScan(boolean configFlag, String gateKey, Object levelRef, Class<?> searchedClass, Object box, Object predicate, Operation<List> original) {
        if (!configFlag || searchedClass == null || !(levelRef instanceof Level level)) {
            return original.call(levelRef, searchedClass, box, predicate);
        }
        // Site indices are the raw tracked index, not offset by one like a vouched goal. A value
        // of -1 means the class is untracked or the presence layer is absent.
        int index = SITE_INDEX.get(searchedClass);
        if (index < 0 || !EntityPresenceLink.none(level, index)) {
            return original.call(levelRef, searchedClass, box, predicate);
        }
        if (SHADOW) {
            List found = original.call(levelRef, searchedClass, box, predicate);
            SHADOW_CHECKS.incrementAndGet();
            for (Object e : found) {
                // PartEntity results do not count as a contradiction. Only the first other entity
                // in a search is reported, then the loop stops.
                if (!(e instanceof PartEntity)) {
                    if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                        LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no {}, the search found {}", gateKey, SHADOW_MISMATCHES.get(), levelRef, searchedClass.getName(), e);
                    }
                    break;
                }
            }
            return found;
        }
        if (!EntityPresenceLink.markEmpty(gateKey, levelRef, searchedClass, index)) {
            return original.call(levelRef, searchedClass, box, predicate);
        }
        marked++;
        try {
            return original.call(levelRef, searchedClass, box, predicate);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    /**
     * Results are cached per class, including -1, so each searched class is looked up once. A
     * class that was untracked when first seen stays ungated.
     */
    private static final ClassValue<Integer> SITE_INDEX = new ClassValue<>() {
        @Override
        protected Integer computeValue(Class<?> type) {
            return EntityPresenceLink.trackedIndex(type.getName());
        }
    };

    /**
     * Implemented by the goals of the group mixins: the presence index
     * of a vouched goal. 0 means not vouched; index + 1 otherwise, so
     * nothing needs an explicit initialization.
     */
    public interface Vouched {
        int bons$presence();

        void bons$presence(int value);
    }
}
