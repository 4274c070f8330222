// Stand-in for Ben's Sharks' ThalassogerEntity: only the members this project calls or its mixins name.
package net.mcreator.sharks.entity;

import net.minecraft.world.entity.PathfinderMob;

public class ThalassogerEntity extends PathfinderMob {
    protected void registerGoals() {
    }
}
