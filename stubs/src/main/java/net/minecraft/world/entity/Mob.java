// Stand-in for Minecraft's Mob: only the members this project calls or its mixins name.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();

    private LivingEntity target;

    public boolean isAggressive() { return false; }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) { this.target = target; }
}
