// Stand-in for the targeted mod's SearchFoodGoal: only the members this project calls or its mixins name.
package io.github.bonsaistudi0s.crittersandcompanions.common.entity.brain.goal;

import net.minecraft.world.entity.ai.goal.Goal;

public class SearchFoodGoal extends Goal {
    public boolean canUse() {
        return false;
    }
}
