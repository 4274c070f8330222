/*
 * Rewrites a mob's target selector so that runs of plain nearest-attackable target goals hunting
 * non-player prey become one MergedTargetGoal each. merge collects the TARGET goals in the
 * selector's iteration order. It groups consecutive mergeable goals whose priorities never drop
 * and whose sight, reach and memory settings match. It keeps only groups of two or more whose
 * priority span holds no other target goal, then refills the selector's goal set. build copies
 * each member's prey type, interval, conditions and priority into parallel arrays for the merged
 * goal.
 */
package bons.furious.patch.benssharks;

import bons.furious.mixin.benssharks.MobAccessor;
import bons.furious.mixin.benssharks.NatgAccessor;
import bons.furious.mixin.benssharks.TargetGoalAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;

/**
 * The target-goal merger: collapses a mob's consecutive NearestAttackableTargetGoal TARGET goals
 * with non-player prey into one {@link MergedTargetGoal}.
 */
public final class Goals {
    private Goals() {}

    public static void merge(Mob mob) {
        GoalSelector sel = ((MobAccessor) mob).bons$sharksTargetSelector();
        Set<WrappedGoal> set = sel.getAvailableGoals();
        // Iteration order decides what counts as consecutive, and the rebuild below walks this
        // copy while the set itself is cleared and refilled.
        List<WrappedGoal> order = new ArrayList<>(set); // ITERATION order - authoritative

        List<WrappedGoal> targets = new ArrayList<>();
        for (var w : order) if (w.getGoal().getFlags().contains(Goal.Flag.TARGET)) targets.add(w);

        // Consecutive-in-priority runs of mergeable goals with compatible flags...
        List<List<WrappedGoal>> runs = new ArrayList<>();
        List<WrappedGoal> cur = new ArrayList<>();
        for (var w : targets) {
            // A goal joins the run only if it follows the run's last member with equal or higher
            // priority and matching settings; priorities 1, 2, 2 join, but 3 followed by 1 splits.
            if (mergeable(w) && (cur.isEmpty() || compatible(cur.get(cur.size() - 1), w))) {
                cur.add(w);
            } else {
                if (cur.size() >= 2) runs.add(cur);
                cur = new ArrayList<>();
                // A mergeable goal that failed compatibility seeds the next run, while a
                // non-mergeable one leaves it empty and so breaks any run.
                if (mergeable(w)) cur.add(w);
            }
        }
        if (cur.size() >= 2) runs.add(cur);
        if (runs.isEmpty()) return;

        // ...whose priority range holds no other TARGET goal's priority.
        List<List<WrappedGoal>> ok = new ArrayList<>();
        for (var run : runs) {
            int lo = run.get(0).getPriority(), hi = run.get(run.size() - 1).getPriority();
            boolean clean = true;
            for (var w : targets) {
                // A run spanning priorities 2..4 is dropped if another target goal, placed
                // elsewhere in the order, has priority 3.
                if (run.contains(w)) continue;
                int p = w.getPriority();
                if (p >= lo && p <= hi) { clean = false; break; }
            }
            if (clean) ok.add(run);
        }
        if (ok.isEmpty()) return;

        List<WrappedGoal> rebuilt = new ArrayList<>(order.size());
        for (var w : order) {
            List<WrappedGoal> run = null;
            for (var r : ok) if (r.contains(w)) { run = r; break; }
            // Goals outside accepted runs keep their original wrapper and position.
            if (run == null) { rebuilt.add(w); continue; }
            if (run.get(0) == w) // the run takes the TOP member's slot; siblings vanish
                rebuilt.add(new WrappedGoal(w.getPriority(), build(mob, run)));
        }
        // The selector's own set is replaced in place; the counter is bumped once per mob, however
        // many runs were merged.
        set.clear();
        set.addAll(rebuilt);
        Stats.GOALS_MERGED.increment();
    }

    private static MergedTargetGoal build(Mob mob, List<WrappedGoal> run) {
        int n = run.size();
        @SuppressWarnings("unchecked")
        Class<? extends LivingEntity>[] types = new Class[n];
        int[] intervals = new int[n];
        TargetingConditions[] conds = new TargetingConditions[n];
        int[] prios = new int[n];
        // The arrays follow run order, so prios is non-decreasing, which lets
        // MergedTargetGoal.find stop at the first priority that is too high.
        for (int i = 0; i < n; i++) {
            var w = run.get(i);
            var g = (NatgAccessor) w.getGoal();
            types[i] = g.bons$sharksPreyType();
            intervals[i] = g.bons$sharksPreyInterval();
            conds[i] = g.bons$sharksPreyConditions();
            prios[i] = w.getPriority();
        }
        // Sight, reach and unseen memory come from the first member; compatible has made them
        // equal across the run.
        var first = (TargetGoalAccessor) run.get(0).getGoal();
        return new MergedTargetGoal(mob,
                first.bons$sharksMustSee(), first.bons$sharksMustReach(), first.bons$sharksUnseenMemory(),
                types, intervals, conds, prios);
    }

    /** Only exact NearestAttackableTargetGoal instances (no subclasses) with non-player prey. */
    private static boolean mergeable(WrappedGoal w) {
        var g = w.getGoal();
        // Exact class match, so subclasses with their own logic are never merged.
        if (g.getClass() != NearestAttackableTargetGoal.class) return false;
        Class<?> t = ((NatgAccessor) g).bons$sharksPreyType();
        return t != Player.class
                && t != ServerPlayer.class;
    }

    private static boolean compatible(WrappedGoal first, WrappedGoal next) {
        // Here first is the current run's last member; a lower priority would break the ascending
        // order the merged goal scans in.
        if (next.getPriority() < first.getPriority()) return false;
        var a = (TargetGoalAccessor) first.getGoal();
        var b = (TargetGoalAccessor) next.getGoal();
        return a.bons$sharksMustSee() == b.bons$sharksMustSee()
                && a.bons$sharksMustReach() == b.bons$sharksMustReach()
                && a.bons$sharksUnseenMemory() == b.bons$sharksUnseenMemory();
    }
}
