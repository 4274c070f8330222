// Stand-in for the targeted mod's CrimsonMoon: only the members this project calls or its mixins name.
package com.rinko1231.peyroscythe.spellentity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CrimsonMoon extends Entity {
    public CrimsonMoon(EntityType<? extends CrimsonMoon> type, Level level) {
        super(type, level);
    }

    public void tick() {
        updateTrackingEntities();
    }

    protected void updateTrackingEntities() {
    }
}
