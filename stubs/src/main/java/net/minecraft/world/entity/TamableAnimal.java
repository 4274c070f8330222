// Stand-in for Minecraft's TamableAnimal: only the members this project calls or its mixins name.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class TamableAnimal extends PathfinderMob implements OwnableEntity {
    public boolean isInSittingPose() { return false; }

    @Override
    public UUID getOwnerUUID() { return null; }

    @Override
    public LivingEntity getOwner() { return null; }
}
