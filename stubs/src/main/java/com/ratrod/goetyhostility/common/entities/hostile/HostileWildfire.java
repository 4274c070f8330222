// Stand-in for the targeted mod's HostileWildfire: only the members this project calls or its mixins name.
package com.ratrod.goetyhostility.common.entities.hostile;

import net.minecraft.world.entity.Entity;

public class HostileWildfire extends Entity {
    /** True when the boss's block and the 7 below it are all air; every one of the 8 is read. */
    public boolean steepDropBelow() {
        boolean drop = true;
        for (int i = 0; i < 8; i++) {
            if (!level().getBlockState(blockPosition().offset(0, -i, 0)).isAir()) drop = false;
        }
        return drop;
    }
}
