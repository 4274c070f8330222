// Stand-in for the targeted mod's GreenlandSharkEntity: only the members this project calls or its mixins name.
package net.mcreator.sharks.entity;

import net.minecraft.world.entity.PathfinderMob;

public class GreenlandSharkEntity extends PathfinderMob {
    protected void registerGoals() {
    }
}
