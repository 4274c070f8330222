/*
 * Holds the replacement logic for the Disruption effect and the Flame Deity aura, with each path
 * gated by a system-property flag and counted in public tallies. leanDisruption removes beneficial
 * effects in place. purgeLater only marks server-side AapPurgeTarget entities, so that purgeNow
 * can strip them in one pass later. skipAura and skipClientAura tell the caller whether to skip an
 * aura search, using the entity's AapAuraClock tick. Each path logs its key once, the first time
 * it takes effect.
 */
package bons.furious.patch.adamsarsplus_coo49;

import bons.pure.config.PureConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AapEffects {

    static final String LEAN_KEY = "adamsarsplus_disruption_lean_walk";
    static final String PURGE_KEY = "adamsarsplus_disruption_clean_purge";
    static final String INTERVAL_KEY = "adamsarsplus_flame_aura_interval";
    static final String CLIENT_KEY = "adamsarsplus_flame_aura_server_only";

    public static volatile boolean leanWalk = flag("adamsarsplusDisruptionLeanWalk");
    public static volatile boolean cleanPurge = flag("adamsarsplusDisruptionCleanPurge");
    public static volatile boolean auraInterval = flag("adamsarsplusFlameAuraInterval");
    public static volatile boolean auraServerOnly = flag("adamsarsplusFlameAuraServerOnly");

    public static long leanWalks;
    public static long purgesMarked;
    public static long purgesRun;
    public static long sweepsSkipped;
    public static long clientSweepsSkipped;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announcedLean;
    private static volatile boolean announcedPurge;
    private static volatile boolean announcedInterval;
    private static volatile boolean announcedClient;

    /**
     * A flag is on unless the property bons_and_furious.<name> equals false, ignoring case. A
     * missing property or any other value means true.
     */
    private static boolean flag(String name) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /**
     * Cached per class. It is true only when the public getActiveEffects resolves to
     * LivingEntity's own declaration, so subclasses that override it are left alone. Any
     * reflection failure counts as false.
     */
    private static final ClassValue<Boolean> PLAIN_EFFECTS = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> c) {
            try {
                return c.getMethod("getActiveEffects").getDeclaringClass() == LivingEntity.class;
            } catch (Throwable t) {
                return false;
            }
        }
    };

    /**
     * True when no class from c up to, but excluding, LivingEntity declares a no-argument
     * tickEffects. A declaring subclass, or a reflection failure, gives false.
     */
    private static final ClassValue<Boolean> OWN_TICK = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> c) {
            try {
                for (Class<?> k = c; k != null && k != LivingEntity.class; k = k.getSuperclass()) {
                    for (Method m : k.getDeclaredMethods()) {
                        if (m.getName().equals("tickEffects") && m.getParameterCount() == 0) {
                            return false;
                        }
                    }
                }
                return true;
            } catch (Throwable t) {
                return false;
            }
        }
    };

    private AapEffects() {
    }

    /**
     * Advances the iterator i times and returns the next element, so each lookup costs i+1 steps.
     * i must be below the collection's size.
     */
    private static MobEffectInstance nth(java.util.Collection<MobEffectInstance> c, int i) {
        var it = c.iterator();
        for (int k = 0; k < i; k++) {
            it.next();
        }
        return it.next();
    }

    public static boolean leanDisruption(LivingEntity e) {
        if (!leanWalk || e == null || !PLAIN_EFFECTS.get(e.getClass())) {
            return false;
        }
        if (!announcedLean) {
            announcedLean = true;
            LOGGER.info("Bons and Furious: {}: Disruption walks the victim's effects without copying the effect list per step", LEAN_KEY);
        }
        leanWalks++;
        // The size and the contents are re-read on every pass. After a removal, i steps back so
        // the effect that shifted into slot i is checked. Example with [beneficial A, harmful B]:
        // A is removed at i=0, i returns to 0, and B is tested next.
        for (int i = 0; i < e.getActiveEffects().size(); i++) {
            if (nth(e.getActiveEffects(), i).getEffect().value().isBeneficial()) {
                if (e.removeEffect(nth(e.getActiveEffects(), i).getEffect())) {
                    i--;
                }
            }
        }
        return true;
    }

    public static boolean purgeLater(LivingEntity e) {
        if (!cleanPurge || !(e instanceof AapPurgeTarget target) || !OWN_TICK.get(e.getClass())) {
            return false;
        }
        if (!announcedPurge) {
            announcedPurge = true;
            LOGGER.info("Bons and Furious: {}: Disruption removes every beneficial effect after the victim's effect loop, server side", PURGE_KEY);
        }
        // On the client the call still counts as handled, but nothing is marked.
        if (e.level().isClientSide) {
            return true;
        }
        target.bons$adamsarsplusMarkPurge();
        purgesMarked++;
        return true;
    }

    public static void purgeNow(LivingEntity e) {
        purgesRun++;
        // Holders are gathered first and removed afterwards, so no removeEffect call happens while
        // getActiveEffects is being iterated.
        List<Holder<MobEffect>> beneficial = new ArrayList<>();
        for (MobEffectInstance i : e.getActiveEffects()) {
            if (i.getEffect().value().isBeneficial()) {
                beneficial.add(i.getEffect());
            }
        }
        for (Holder<MobEffect> m : beneficial) {
            e.removeEffect(m);
        }
    }

    static final class Interval {

        /**
         * N is read once, when Interval is first touched in skipAura after the flag and null
         * checks, not when AapEffects loads.
         */
        static final int N = PureConfig.intValue(INTERVAL_KEY, 10, 1, 80);
    }

    public static boolean skipAura(LivingEntity holder) {
        if (!auraInterval || holder == null) {
            return false;
        }
        int n = Interval.N;
        if (n <= 1 || !(holder instanceof AapAuraClock clock)) {
            return false;
        }
        int now = holder.tickCount;
        int wait = clock.bons$adamsarsplusAuraNext() - now;
        // A due tick (wait <= 0), or one more than n ahead as after tickCount drops, reschedules
        // and lets the search run. With n=10: tick 100 runs and sets 110, ticks 101 to 109 skip,
        // and tick 110 runs.
        if (wait <= 0 || wait > n) {
            clock.bons$adamsarsplusSetAuraNext(now + n);
            return false;
        }
        if (!announcedInterval) {
            announcedInterval = true;
            LOGGER.info("Bons and Furious: {}: the Flame Deity aura searches at most once every {} ticks", INTERVAL_KEY, n);
        }
        sweepsSkipped++;
        return true;
    }

    public static boolean skipClientAura(LivingEntity holder) {
        // Skips only on client-side levels. Server calls and a null holder always proceed.
        if (!auraServerOnly || holder == null || !holder.level().isClientSide) {
            return false;
        }
        if (!announcedClient) {
            announcedClient = true;
            LOGGER.info("Bons and Furious: {}: the Flame Deity aura search runs on the server only", CLIENT_KEY);
        }
        clientSweepsSkipped++;
        return true;
    }
}
