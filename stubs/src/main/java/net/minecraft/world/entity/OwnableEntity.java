// Stand-in for Minecraft's OwnableEntity: only the members this project calls or its mixins name.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID getOwnerUUID();

    LivingEntity getOwner();
}
