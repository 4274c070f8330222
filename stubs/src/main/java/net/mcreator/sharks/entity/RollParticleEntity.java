// Stand-in for Ben's Sharks' RollParticleEntity: only the members this project calls or its mixins name.
package net.mcreator.sharks.entity;

import net.minecraft.world.entity.PathfinderMob;

public class RollParticleEntity extends PathfinderMob {
    protected void registerGoals() {
    }
}
