// Stand-in for the targeted mod's EntityUmvuthanaFollower: only the members this project calls or its mixins name.
package com.bobmowzie.mowziesmobs.server.entity.umvuthana;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class EntityUmvuthanaFollower extends PathfinderMob {
    public Optional<UUID> getLeaderUUID() {
        return Optional.empty();
    }

    public LivingEntity getLeader() {
        return null;
    }
}
