// Stand-in for the targeted mod's BarracudaEntity: only the members this project calls or its mixins name.
package net.mcreator.sharks.entity;

import net.minecraft.world.entity.PathfinderMob;

public class BarracudaEntity extends PathfinderMob {
    protected void registerGoals() {
    }
}
