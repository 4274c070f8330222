package bons.furious.patch.effect_remove_skip;

import bons.furious.guard.Declared;

import java.lang.invoke.MethodType;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Skips posting MobEffectEvent.Remove when an entity is asked to remove an
 * effect it does not have, for entity classes that keep the vanilla
 * {@code removeEffectNoUpdate}.
 */
public final class AbsentEffectRemove {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Rolled toggle: {@code bons_and_furious.forgeAbsentEffectRemoveSkip}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.forgeAbsentEffectRemoveSkip", "true"));

    /** Removals skipped. */
    public static long skipped;

    private static volatile boolean announced;

    /**
     * Whether a class inherits {@link LivingEntity}'s
     * {@code removeEffectNoUpdate(Holder)} as checked by {@link Declared#inherits}.
     */
    static final ClassValue<Boolean> PLAIN = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            // ClassValue runs this check once per entity class. The signature is
            // removeEffectNoUpdate(Holder) returning MobEffectInstance.
            return Declared.inherits(type, LivingEntity.class, "removeEffectNoUpdate",
                MethodType.methodType(MobEffectInstance.class, Holder.class));
        }
    };

    private AbsentEffectRemove() {}

    /**
     * Whether {@code type} keeps the vanilla body - see {@link #PLAIN}.
     */
    public static boolean plain(Class<?> type) {
        // True only for classes that keep LivingEntity's method; for any other class the event
        // must still be posted.
        return PLAIN.get(type);
    }

    /** Counts one skipped removal and announces the patch once. */
    public static void skippedOne() {
        // Counts only, and logs once; it does not itself skip anything.
        skipped++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: forge_absent_effect_remove_skip applies (removing an effect an entity does not have no longer posts MobEffectEvent.Remove)");
        }
    }
}
