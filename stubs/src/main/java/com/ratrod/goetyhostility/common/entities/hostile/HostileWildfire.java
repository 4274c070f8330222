// Stand-in for the targeted mod's HostileWildfire: only the members this project calls or its mixins name.
package com.ratrod.goetyhostility.common.entities.hostile;

import net.minecraft.world.entity.Entity;

public class HostileWildfire extends Entity {
    public boolean steepDropBelow() {
        return false;
    }
}
