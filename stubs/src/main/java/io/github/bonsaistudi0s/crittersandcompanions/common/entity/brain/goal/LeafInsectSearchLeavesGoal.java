// Stand-in for the targeted mod's LeafInsectSearchLeavesGoal: only the members this project calls or its mixins name.
package io.github.bonsaistudi0s.crittersandcompanions.common.entity.brain.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;

public class LeafInsectSearchLeavesGoal extends Goal {
    private final PathfinderMob mob;

    public LeafInsectSearchLeavesGoal(PathfinderMob mob) {
        this.mob = mob;
    }

    public boolean canUse() {
        return !mob.level().getEntitiesOfClass(ItemEntity.class, mob.getBoundingBox().inflate(8.0D), item -> true).isEmpty();
    }
}
