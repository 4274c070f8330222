// Stand-in for a Born in Chaos mob (any of its entity classes): only what the project's tests need.
package net.mcreator.borninchaosv.entity;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Monster;

public class BornInChaosMob extends Monster {
    private static final EntityDimensions SIZE = new EntityDimensions(0.6F, 1.95F, 1.74F, null, false);

    @Override
    public EntityDimensions getDimensions(Pose pose) { return SIZE; }
}
