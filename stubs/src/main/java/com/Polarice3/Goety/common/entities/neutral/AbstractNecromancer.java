// Stand-in for the targeted mod's AbstractNecromancer: only the members this project calls or its mixins name.
package com.Polarice3.Goety.common.entities.neutral;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class AbstractNecromancer extends PathfinderMob {
    public static class SummoningSpellGoal extends Goal {
        public SummoningSpellGoal(AbstractNecromancer mob) {
        }

        public boolean canUse() {
            return false;
        }
    }
}
