// Stand-in for the targeted mod's TigerSharkEntity: only the members this project calls or its mixins name.
package net.mcreator.sharks.entity;

import net.minecraft.world.entity.PathfinderMob;

public class TigerSharkEntity extends PathfinderMob {
    protected void registerGoals() {
    }
}
