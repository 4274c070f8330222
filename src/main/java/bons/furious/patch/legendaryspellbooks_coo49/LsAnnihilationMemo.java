/*
 * Lets a living entity's tick handler be skipped while the attribute instances it read on its last
 * real run are unchanged. During the handler's run, lookup sees each attribute lookup and stores
 * the returned instance in a Memo kept on the entity through LsAnnihilationHolder. After each real
 * run, record snapshots their version counters through LsAttributeVersionDuck, and on later
 * handled ticks unchanged compares against that snapshot. Record must follow the original call,
 * because the memo's instances are filled in while that call runs.
 */
package bons.furious.patch.legendaryspellbooks_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The legendary_spellbooks_annihilation_bonus_memo fix: the Annihilation Bonus is recomputed only
 * when the fire or ender spell power or the bonus itself changed.
 */
public final class LsAnnihilationMemo {
    /**
     * Used as the flag's name in every log line.
     */
    public static final String KEY = "legendary_spellbooks_annihilation_bonus_memo";

    /** The bonus modifier id. */
    static final ResourceLocation BONUS = ResourceLocation.fromNamespaceAndPath("legendary_spellbooks", "annihilation_bonus");

    /** Flip off with the system property. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.legendarySpellbooksAnnihilationBonusMemo", "true"));

    /** Run the skipped ticks anyway and log where a skip would have been wrong. */
    public static final boolean SHADOW = Boolean.getBoolean(
        "bons_and_furious.legendarySpellbooksAnnihilationBonusMemo.shadow");

    /**
     * Counts shadow runs; SHADOW_MISMATCHES counts the runs where a skip would have been wrong.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Counters. */
    public static long skipped;

    /**
     * Counts record calls, including those made after a shadow mismatch.
     */
    public static long recorded;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static volatile boolean announced;

    private LsAnnihilationMemo() {}

    /** One entity's attribute instances and their versions as they stood after its last real run. */
    static final class Memo {
        /**
         * Whatever the last matching lookup returned, possibly null; a later lookup overwrites it.
         */
        AttributeInstance fire;
        AttributeInstance ender;
        AttributeInstance annihilation;
        /**
         * A missing fire or ender instance is stored as 0 and never compared.
         */
        int fireVersion;
        int enderVersion;
        int annihilationVersion;
        /**
         * False until the first record, so the first handled tick always runs the original.
         */
        boolean recorded;
        /** The bonus modifier was present with a number as its amount, or there is no annihilation instance. */
        boolean settled;
    }

    /**
     * Returns null for entities that do not implement the holder, so those always run the
     * original; with create set, any non-Memo value held is replaced.
     */
    @SuppressWarnings("unchecked")
    static Memo memo(LivingEntity entity, boolean create) {
        if (!(entity instanceof LsAnnihilationHolder holder))
            return null;

        Object found = holder.bons$legendaryspellbooksCoo49Memo();
        if (found instanceof Memo memo)
            return memo;

        if (!create)
            return null;

        Memo memo = new Memo();
        holder.bons$legendaryspellbooksCoo49Memo(memo);
        return memo;
    }

    /**
     * Every instance reaching these helpers must implement the duck interface, or the cast throws.
     */
    static int version(AttributeInstance instance) {
        return ((LsAttributeVersionDuck) instance).bons$legendaryspellbooksCoo49Version();
    }

    static boolean dirty(AttributeInstance instance) {
        return ((LsAttributeVersionDuck) instance).bons$legendaryspellbooksCoo49Dirty();
    }

    /** True when none of the memo's instances changed since the last recorded run. */
    static boolean unchanged(Memo memo) {
        // An unsettled bonus forces a real run on every handled tick until the modifier holds a
        // number.
        if (!memo.recorded || !memo.settled)
            return false;

        AttributeInstance annihilation = memo.annihilation;
        // With no annihilation instance, fire and ender are not looked at.
        if (annihilation == null)
            return true;

        if (version(annihilation) != memo.annihilationVersion)
            return false;

        AttributeInstance fire = memo.fire;
        AttributeInstance ender = memo.ender;

        // Fire and ender must also not be flagged dirty; the annihilation instance is checked by
        // version only.
        if (fire != null && (version(fire) != memo.fireVersion || dirty(fire)))
            return false;
        if (ender != null && (version(ender) != memo.enderVersion || dirty(ender)))
            return false;

        return true;
    }

    public static AttributeInstance lookup(LivingEntity entity, Holder<Attribute> attribute,
                                           Operation<AttributeInstance> original, int which) {
        // The original lookup always runs; the memo only observes its result.
        AttributeInstance instance = original.call(entity, attribute);

        if (!enabled)
            return instance;

        Memo memo = memo(entity, true);
        if (memo != null) {
            // 0 selects fire, 1 selects ender, and any other value selects annihilation.
            if (which == 0)
                memo.fire = instance;
            else if (which == 1)
                memo.ender = instance;
            else
                memo.annihilation = instance;
        }

        return instance;
    }

    public static void tick(EntityTickEvent.Post event, Operation<Void> original) {
        // A null event gives a null target and goes straight to the original call.
        Entity target = event == null ? null : event.getEntity();

        if (!enabled || !(target instanceof LivingEntity entity)) {
            original.call(event);
            return;
        }

        // Only even server ticks are handled; the others are left out entirely.
        if (!((target.tickCount % 2 == 0) && (!target.level().isClientSide()))) return;

        // Not created here, so an entity with no memo yet runs the original, and record then
        // creates one.
        Memo memo = memo(entity, false);
        if (memo == null || !unchanged(memo)) {
            original.call(event);
            // Example: first handled tick, memo null, so the original runs, its lookups fill the
            // memo and record snapshots it; on the next even tick with the same versions the run
            // is skipped.
            record(entity);
            return;
        }

        // Shadow mode replaces the skip, so skipped is not counted here.
        if (SHADOW) {
            shadow(event, original, entity, memo);
            return;
        }

        skipped++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (the Annihilation Bonus is recomputed only when the fire or ender spell power or the bonus itself changed)",
                KEY);
        }
    }

    /** Store the current versions of the memo's instances and whether the bonus is settled. */
    static void record(LivingEntity entity) {
        Memo memo = memo(entity, true);
        if (memo == null)
            return;

        memo.recorded = true;
        recorded++;

        AttributeInstance annihilation = memo.annihilation;
        // Settled with no versions taken, since unchanged then needs nothing else.
        if (annihilation == null) {
            memo.settled = true;
            return;
        }

        memo.annihilationVersion = version(annihilation);
        memo.fireVersion = memo.fire == null ? 0 : version(memo.fire);
        memo.enderVersion = memo.ender == null ? 0 : version(memo.ender);

        AttributeModifier modifier = annihilation.getModifier(BONUS);
        // Example: no bonus modifier yet gives settled false, so the original keeps running until
        // one with a non-NaN amount is present.
        memo.settled = modifier != null && !Double.isNaN(modifier.amount());
    }

    /** Run the tick a skip would have left out and log when it changed anything. */
    static void shadow(EntityTickEvent.Post event, Operation<Void> original, LivingEntity entity, Memo memo) {
        AttributeInstance fire = memo.fire;
        AttributeInstance ender = memo.ender;
        AttributeInstance annihilation = memo.annihilation;
        // The snapshot is taken before the call, so the comparison covers only what this run
        // changed.
        int fireVersion = fire == null ? 0 : version(fire);
        int enderVersion = ender == null ? 0 : version(ender);
        int annihilationVersion = annihilation == null ? 0 : version(annihilation);
        AttributeModifier bonus = annihilation == null ? null : annihilation.getModifier(BONUS);

        original.call(event);

        SHADOW_CHECKS.incrementAndGet();

        // The run must look up the very same instances, keep every version, and leave the
        // identical bonus modifier object; an equal amount in a new object still counts as a
        // change.
        boolean same = memo.fire == fire && memo.ender == ender && memo.annihilation == annihilation
            && (fire == null || version(fire) == fireVersion)
            && (ender == null || version(ender) == enderVersion)
            && (annihilation == null || version(annihilation) == annihilationVersion)
            && (annihilation == null || annihilation.getModifier(BONUS) == bonus);

        if (!same) {
            long count = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps going.
            if (count <= 20)
                LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: a skipped run of {} would have changed its annihilation bonus or read other instances",
                    KEY, count, entity);
            // The memo is recorded again only on a mismatch; when nothing changed, the old
            // snapshot still holds.
            record(entity);
        }
    }
}
