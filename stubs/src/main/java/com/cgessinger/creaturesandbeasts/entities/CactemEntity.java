// Stand-in for the targeted mod's CactemEntity: only the members this project calls or its mixins name.
package com.cgessinger.creaturesandbeasts.entities;

import java.util.List;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public class CactemEntity extends PathfinderMob {
    public static class BecomeElderGoal extends Goal {
        private final CactemEntity cactem;

        public BecomeElderGoal(CactemEntity cactem) { this.cactem = cactem; }

        @Override
        public boolean canUse() {
            return !cactem.level().getEntitiesOfClass(CactemEntity.class, cactem.getBoundingBox().inflate(8.0D), e -> e != cactem).isEmpty();
        }
    }

    public static class FollowElderGoal extends Goal {
        private final CactemEntity cactem;

        public FollowElderGoal(CactemEntity cactem) { this.cactem = cactem; }

        @Override
        public boolean canUse() {
            return !cactem.level().getEntitiesOfClass(CactemEntity.class, cactem.getBoundingBox().inflate(8.0D), e -> e != cactem).isEmpty();
        }
    }

    public static class TradeGoal extends Goal {
        protected ItemEntity itemInstance;
        protected final CactemEntity entityIn;

        public TradeGoal(CactemEntity entityIn) { this.entityIn = entityIn; }

        @Override
        public boolean canUse() {
            if (entityIn.getTarget() != null) return false;
            List<ItemEntity> items = entityIn.level().getEntitiesOfClass(ItemEntity.class, entityIn.getBoundingBox().inflate(8.0D), e -> true);
            itemInstance = items.isEmpty() ? null : items.get(0);
            return itemInstance != null;
        }
    }

    public static class HealGoal extends Goal {
        private final CactemEntity cactem;

        public HealGoal(CactemEntity cactem) { this.cactem = cactem; }

        @Override
        public boolean canUse() { return cactemNeedsHeal(cactem, cactem.level()); }

        public boolean cactemNeedsHeal(CactemEntity cactem, Level level) {
            for (CactemEntity other : level.getEntitiesOfClass(CactemEntity.class, cactem.getBoundingBox().inflate(8.0D))) {
                if (other != cactem) return true;
            }
            return false;
        }
    }
}
