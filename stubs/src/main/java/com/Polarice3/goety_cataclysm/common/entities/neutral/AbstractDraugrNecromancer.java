// Stand-in for the targeted mod's AbstractDraugrNecromancer: only the members this project calls or its mixins name.
package com.Polarice3.goety_cataclysm.common.entities.neutral;

import com.Polarice3.Goety.common.entities.neutral.AbstractNecromancer;

import net.minecraft.world.entity.LivingEntity;

public abstract class AbstractDraugrNecromancer extends AbstractNecromancer {
    public class SummonServantSpell extends AbstractNecromancer.SummoningSpellGoal {
        public SummonServantSpell() {
            super(AbstractDraugrNecromancer.this);
        }

        @Override
        public boolean canUse() {
            int servants = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox(), e -> true).size();
            return super.canUse() && servants < 4;
        }
    }
}
