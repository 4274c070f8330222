// Stand-in for Creatures and Beasts' ConvertItemGoal: only the members this project calls or its mixins name.
package com.cgessinger.creaturesandbeasts.entities.ai;

import com.cgessinger.creaturesandbeasts.entities.SporelingEntity;
import java.util.List;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;

public class ConvertItemGoal extends Goal {
    protected ItemEntity itemInstance;
    protected final SporelingEntity entityIn;

    public ConvertItemGoal(SporelingEntity entityIn) { this.entityIn = entityIn; }

    @Override
    public boolean canUse() {
        if (entityIn.isInSittingPose()) return false;
        List<ItemEntity> items = entityIn.level().getEntitiesOfClass(ItemEntity.class, entityIn.getBoundingBox().inflate(8.0D), e -> true);
        itemInstance = items.isEmpty() ? null : items.get(0);
        return itemInstance != null;
    }
}
