/*
 * Decides per entity whether a skip applies: skipGoety and skipHostility return true for any
 * non-null entity whose class and superclasses are all outside GOETY or HOSTILITY respectively,
 * and false for listed classes or while their gate is off. Each list check is cached per runtime
 * class in GOETY_ACTS / HOSTILITY_ACTS, which call named once per class. A true answer bumps that
 * gate's counter.
 */
package bons.furious.patch.goety_boss_music_gates;

import com.Polarice3.Goety.config.MainConfig;
import com.Polarice3.Goety.utils.MiscCapHelper;

import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class GoetyMusicGates {

    public static volatile boolean goety = flag("goetyBossMusicClassGate");
    public static volatile boolean goetyhostility = flag("goetyhostilityBossMusicClassGate");

    /**
     * Counts of true answers from skipGoety and skipHostility.
     */
    public static long skippedGoety;
    public static long skippedHostility;

    public static final Set<String> GOETY = Set.of(
            "com.Polarice3.Goety.common.entities.ally.golem.SquallGolem",
            "com.Polarice3.Goety.common.entities.ally.Leapleaf",
            "com.Polarice3.Goety.common.entities.ally.GuardianServant",
            "com.Polarice3.Goety.common.entities.hostile.Wight",
            "com.Polarice3.Goety.common.entities.boss.Apostle",
            "com.Polarice3.Goety.common.entities.boss.Vizier",
            "com.Polarice3.Goety.common.entities.hostile.illagers.HostileRedstoneMonstrosity",
            "com.Polarice3.Goety.common.entities.boss.EnderKeeper",
            "com.Polarice3.Goety.common.entities.hostile.illagers.HostileRedstoneGolem",
            "com.Polarice3.Goety.common.entities.hostile.ender.Endersent",
            "com.Polarice3.Goety.common.entities.hostile.cultists.Crone",
            "com.Polarice3.Goety.common.entities.hostile.cultists.Heresiarch",
            "com.Polarice3.Goety.common.entities.hostile.SkullLord",
            "com.Polarice3.Goety.common.entities.hostile.WitherNecromancer"
    );
    public static final Set<String> HOSTILITY = Set.of(
            "com.ratrod.goetyhostility.common.entities.hostile.HostileWildfire"
    );

    private GoetyMusicGates() {
    }

    /**
     * A missing property defaults to "true", so a gate is on unless its property equals false in
     * any case, e.g. -Dbons_and_furious.goetyBossMusicClassGate=FALSE turns it off; the flags are
     * read once when the class loads.
     */
    private static boolean flag(String key) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + key, "true"));
    }

    /**
     * Walks the superclass chain up to Object, so a subclass of a listed class matches too, e.g. a
     * class extending Apostle matches GOETY; interfaces are not checked.
     */
    static boolean named(Class<?> type, Set<String> names) {
        for (Class<?> k = type; k != null; k = k.getSuperclass()) {
            if (names.contains(k.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Config is read live, so the gates obey the option at the tick of the call. */
    private static boolean bossMusic() {
        return MainConfig.BossMusic.get();
    }

    /**
     * Before returning true on a ClientLevel with the BossMusic option on, a living entity's
     * capability is still fetched and the result discarded.
     */
    public static boolean skipGoety(Entity entity) {
        if (!goety || entity == null
                || GOETY_ACTS.get(entity.getClass())) {
            return false;
        }

        if (entity.level() instanceof ClientLevel
                && entity instanceof LivingEntity living
                && bossMusic()) {
            MiscCapHelper.getCapability(living);
        }
        skippedGoety++;
        return true;
    }

    public static boolean skipHostility(Entity entity) {
        if (!goetyhostility || entity == null
                || HOSTILITY_ACTS.get(entity.getClass())) {
            return false;
        }

        // Same as skipGoety, but tests the level's isClientSide flag instead of the ClientLevel
        // type.
        if (entity.level().isClientSide
                && entity instanceof LivingEntity living
                && bossMusic()) {
            MiscCapHelper.getCapability(living);
        }
        skippedHostility++;
        return true;
    }

    /**
     * Caches named per runtime class, so the superclass walk runs once per class rather than on
     * every call.
     */
    private static final ClassValue<Boolean> GOETY_ACTS = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            return named(type, GOETY);
        }
    };
    private static final ClassValue<Boolean> HOSTILITY_ACTS = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            return named(type, HOSTILITY);
        }
    };
}
