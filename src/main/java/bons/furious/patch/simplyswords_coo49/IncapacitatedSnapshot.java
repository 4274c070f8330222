package bons.furious.patch.simplyswords_coo49;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.sweenus.simplyswords.api.IncapacitatingStatusEffectRegistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The lock-free "is this entity incapacitated" query - the {@code
 * simplyswords_incapacitated_lockfree} patch.
 *
 * <p>Instead of scanning under {@link IncapacitatingStatusEffectRegistry}'s
 * class lock, the query walks the entity's active effects and asks a
 * published, read-only snapshot of the registered effect ids whether any of
 * them is registered.
 *
 * <p>{@code bons_and_furious.simplyswordsIncapacitatedLockfree.shadow} runs
 * the locked check beside the lock-free answer, counts the comparisons and
 * logs the first disagreements; the lock-free answer is still returned.
 */
public final class IncapacitatedSnapshot {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Whether the lock-free check answers. {@code false} answers with the
     *  locked check - live-toggle escape. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.simplyswordsIncapacitatedLockfree", "true"));

    /** Shadow mode: the locked check runs beside the lock-free answer. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.simplyswordsIncapacitatedLockfree.shadow");

    /** Shadow comparisons made. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** ...of which disagreed with the locked check. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static final Set<ResourceLocation> EMPTY = Set.of();

    /** The registered effect ids last published; readers always see a
     *  consistent snapshot. */
    private static volatile Set<ResourceLocation> snapshot = EMPTY;

    /**
     * Set once, by announce, and never cleared.
     */
    private static volatile boolean announced;

    private IncapacitatedSnapshot() {
    }

    /**
     * Replaces the snapshot with a copy of the given registered effect ids.
     */
    public static void publish(Set<ResourceLocation> effects) {
        // The whole set is swapped in one volatile write. The copy keeps later changes to the
        // caller's set from reaching readers. Empty input reuses the shared empty set.
        snapshot = effects.isEmpty() ? EMPTY : new HashSet<>(effects);
    }

    /**
     * The patched {@code incapacitated}. While the patch is off it runs the
     * check under the registry's class lock.
     */
    public static boolean isIncapacitated(LivingEntity entity, Set<ResourceLocation> effects) {
        // While the patch is off, the answer comes from the caller's own effect set, read under
        // the registry's class lock.
        if (!enabled) {
            synchronized (IncapacitatingStatusEffectRegistry.class) {
                return check(entity, effects);
            }
        }
        // Read the volatile snapshot once, so the whole query uses one set even if publish swaps
        // it mid-call.
        final Set<ResourceLocation> ids = snapshot;
        // A null entity or an empty snapshot answers false without walking the entity's effects.
        final boolean answer = entity != null && !ids.isEmpty() && anyRegistered(entity, ids);
        // In shadow mode the announcement never runs. It runs only once a non-empty snapshot has
        // been seen.
        if (SHADOW) {
            shadow(entity, effects, answer);
        } else if (!announced && !ids.isEmpty()) {
            announce();
        }
        return answer;
    }

    /** The check against the given effect ids. */
    private static boolean check(LivingEntity entity, Set<ResourceLocation> effects) {
        return entity != null && !effects.isEmpty() && anyRegistered(entity, effects);
    }

    /** Walks the entity's active effects and asks the given id set about
     *  each one. */
    private static boolean anyRegistered(LivingEntity entity, Set<ResourceLocation> ids) {
        for (MobEffectInstance instance : entity.getActiveEffects()) {
            // Each active effect is looked up by its registry key, so the id set is compared with
            // keys, not effect objects.
            if (ids.contains(BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the locked check beside the lock-free answer, counts the
     * comparison and logs the first disagreements.
     */
    private static void shadow(LivingEntity entity, Set<ResourceLocation> effects, boolean answer) {
        final boolean original;
        // Shadow mode takes the class lock on every call, so it gives up the lock-free gain while
        // it is on.
        synchronized (IncapacitatingStatusEffectRegistry.class) {
            original = check(entity, effects);
        }
        SHADOW_CHECKS.incrementAndGet();
        if (original != answer) {
            final long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged, but the counter keeps counting past that.
            if (n <= 20) {
                LOGGER.warn(
                        "Bons and Furious: simplyswords_incapacitated_lockfree shadow mismatch #{}: "
                                + "{} answered {}, the locked check {}",
                        n, entity, answer, original);
            }
        }
    }

    /**
     * Synchronized, with the flag checked again inside, so threads that pass the unsynchronized
     * check together still log only once.
     */
    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info(
                "Bons and Furious: simplyswords_incapacitated_lockfree: Simply Swords' incapacitation "
                        + "check runs without its lock ({} effect(s) registered)",
                snapshot.size());
    }
}
