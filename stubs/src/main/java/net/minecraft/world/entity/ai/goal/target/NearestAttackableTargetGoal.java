// Stand-in for Minecraft's NearestAttackableTargetGoal: only the members this project calls or its mixins name.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected LivingEntity target;
    protected TargetingConditions targetConditions;

    private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.selector = selector;
        setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    /**
     * Always false here, unlike Minecraft, which searches and reports a found target.
     */
    @Override
    public boolean canUse() { return false; }

    /**
     * First hit in the mob's own box, unlike Minecraft's nearest-in-range search.
     */
    protected void findTarget() {
        List<T> found = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox(), e -> selector == null || selector.test(e));
        target = found.isEmpty() ? null : found.get(0);
    }
}
