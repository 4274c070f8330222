// Stand-in for the targeted mod's BonnetheadSharkEntity: only the members this project calls or its mixins name.
package net.mcreator.sharks.entity;

import net.minecraft.world.entity.PathfinderMob;

public class BonnetheadSharkEntity extends PathfinderMob {
    protected void registerGoals() {
    }
}
