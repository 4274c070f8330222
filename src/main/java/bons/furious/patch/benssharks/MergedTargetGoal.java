package bons.furious.patch.benssharks;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/**
 * One target goal covering a consecutive-in-priority run of NearestAttackableTargetGoals,
 * evaluating their prey classes in the original priority order over a single shared entity search.
 * While holding a lower-priority target it rechecks the better classes and switches when one is found.
 */
public final class MergedTargetGoal extends TargetGoal {
    /**
     * Parallel arrays indexed by rank, with prios ascending.
     */
    final Class<? extends LivingEntity>[] types;
    final int[] intervals;
    final TargetingConditions[] conds;
    final int[] prios;

    private LivingEntity found;
    /** Index of the prey class of the current pick, or -1 before any pick. */
    private int rank = -1;
    /** Set by start() so the tick right after it skips the preemption search. */
    private boolean justStarted;

    MergedTargetGoal(Mob mob, boolean mustSee, boolean mustReach, int unseenMemory,
                     Class<? extends LivingEntity>[] types, int[] intervals,
                     TargetingConditions[] conds, int[] prios) {
        super(mob, mustSee, mustReach);
        setUnseenMemoryTicks(unseenMemory);
        setFlags(EnumSet.of(Goal.Flag.TARGET));
        this.types = types;
        this.intervals = intervals;
        this.conds = conds;
        this.prios = prios;
    }

    /**
     * No priority limit, so every prey class is tried in order.
     */
    @Override
    public boolean canUse() { return find(Integer.MAX_VALUE); }

    /**
     * The first prey class at priority < below that passes its random interval roll and has a
     * target in range. The entity search is done lazily, at most once per call.
     */
    private boolean find(int below) {
        var mob = this.mob;
        var r = mob.getRandom();
        List<LivingEntity> all = null;
        for (int i = 0; i < types.length; i++) {
            if (prios[i] >= below) break; // sorted ascending: nothing later can run
            int interval = intervals[i];
            // No interval means no roll and no skip.
            if (interval > 0 && r.nextInt(interval) != 0) continue;
            if (all == null) {
                double d = getFollowDistance();
                // One search for all classes; nearest filters by type and conditions afterwards.
                all = mob.level().getEntitiesOfClass(LivingEntity.class,
                        mob.getBoundingBox().inflate(d, 4, d), candidate -> true);
                Stats.MERGED_SEARCHES.increment();
            }
            LivingEntity target = nearest(mob, all, types[i], conds[i]);
            if (target != null) {
                found = target;
                rank = i;
                return true;
            }
        }
        return false;
    }

    /** The nearest entity of the given type in the list that passes the conditions, seen from the mob's eyes. */
    static LivingEntity nearest(Mob mob, List<LivingEntity> all, Class<? extends LivingEntity> type,
                                TargetingConditions c) {
        List<LivingEntity> sub = null;
        for (LivingEntity e : all) if (type.isInstance(e)) {
            if (sub == null) sub = new ArrayList<>();
            sub.add(e);
        }
        if (sub == null) return null;
        // Distance is measured from the mob's eye height.
        return mob.level().getNearestEntity(sub, c, mob, mob.getX(), mob.getEyeY(), mob.getZ());
    }

    // ---- goal bridge ----

    @Override
    public void start() {
        mob.setTarget(found); // super.start() does not set it
        super.start();
        justStarted = true;
    }

    /** Priority preemption: pointless once we hold the run's top-priority class. */
    @Override
    public void tick() {
        if (justStarted) { justStarted = false; return; } // see the field
        int r = rank;
        // A rank of -1 or 0 means nothing is held or the top class is held, so nothing can
        // preempt.
        if (r <= 0) return; // holds nothing, or the top-priority class: nothing can preempt
        int limit = prios[r]; // only ranks BETTER than the current holder can take over
        // With prios 2, 2, 5 and the held class at priority 2, the best class is not better, so
        // the method returns here.
        if (prios[0] >= limit) return; // the best class isn't better: its search is pure waste
        // find writes found and rank only on success.
        LivingEntity keep = found;
        if (find(limit)) {
            LivingEntity t = found;
            int nr = rank;
            // super.stop() clears the mob's target, so the new pick is saved before it and set
            // again afterwards.
            super.stop();
            found = t; rank = nr;
            mob.setTarget(t);
            super.start();
            Stats.GOALS_REPLACED.increment();
        } else found = keep;
    }

    @Override
    public String toString() {
        return "BonsAndFurious.MergedTargetGoal[" + types.length + " prey classes, priorities "
                + prios[0] + ".." + prios[prios.length - 1] + "]";
    }

    /**
     * Number of prey classes merged into this goal.
     */
    public int size() { return types.length; }
    public double followDistance() { return getFollowDistance(); }
}
