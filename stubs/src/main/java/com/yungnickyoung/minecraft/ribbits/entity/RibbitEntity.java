// Stand-in for the targeted mod's RibbitEntity: only the members this project calls or its mixins name.
package com.yungnickyoung.minecraft.ribbits.entity;

import net.minecraft.world.entity.PathfinderMob;

public class RibbitEntity extends PathfinderMob {
    private int buffCooldown;

    public int getBuffCooldown() {
        return buffCooldown;
    }
}
