// Stand-in for the targeted mod's GoldenBellEntity: only the members this project calls or its mixins name.
package com.rinko1231.peyroscythe.spellentity.holy;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GoldenBellEntity extends Entity {
    public GoldenBellEntity(EntityType<? extends GoldenBellEntity> type, Level level) {
        super(type, level);
    }

    public void tick() {
        updateTrackingEntities();
    }

    protected void updateTrackingEntities() {
    }
}
