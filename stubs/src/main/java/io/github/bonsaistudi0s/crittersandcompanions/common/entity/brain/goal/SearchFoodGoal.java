// Stand-in for the targeted mod's SearchFoodGoal: only the members this project calls or its mixins name.
package io.github.bonsaistudi0s.crittersandcompanions.common.entity.brain.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;

public class SearchFoodGoal extends Goal {
    private final PathfinderMob mob;

    public SearchFoodGoal(PathfinderMob mob) {
        this.mob = mob;
    }

    public boolean canUse() {
        return !mob.level().getEntitiesOfClass(ItemEntity.class, mob.getBoundingBox().inflate(8.0D), item -> true).isEmpty();
    }
}
