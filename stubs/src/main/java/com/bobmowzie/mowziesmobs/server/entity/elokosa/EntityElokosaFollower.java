// Stand-in for the targeted mod's EntityElokosaFollower: only the members this project calls or its mixins name.
package com.bobmowzie.mowziesmobs.server.entity.elokosa;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class EntityElokosaFollower extends PathfinderMob {
    public Optional<UUID> getLeaderUUID() {
        return Optional.empty();
    }

    public LivingEntity getLeader() {
        return null;
    }
}
