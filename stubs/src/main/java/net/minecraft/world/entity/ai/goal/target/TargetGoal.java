// Stand-in for Minecraft's TargetGoal: only the members this project calls or its mixins name.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    private final boolean mustReach;
    protected int unseenMemoryTicks = 60;

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
        this.mustSee = mustSee;
        this.mustReach = mustReach;
    }

    /**
     * Fixed at zero here; Minecraft returns the mob's follow-range attribute.
     */
    protected double getFollowDistance() { return 0.0D; }

    public TargetGoal setUnseenMemoryTicks(int ticks) {
        this.unseenMemoryTicks = ticks;
        return this;
    }
}
