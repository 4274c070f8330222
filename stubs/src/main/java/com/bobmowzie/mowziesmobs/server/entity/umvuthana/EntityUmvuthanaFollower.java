// Stand-in for the targeted mod's EntityUmvuthanaFollower: only the members this project calls or its mixins name.
package com.bobmowzie.mowziesmobs.server.entity.umvuthana;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class EntityUmvuthanaFollower extends PathfinderMob {
    private Optional<UUID> leaderUUID = Optional.empty();

    public Optional<UUID> getLeaderUUID() {
        return leaderUUID;
    }

    public void setLeaderUUID(Optional<UUID> leaderUUID) {
        this.leaderUUID = leaderUUID;
    }

    public LivingEntity getLeader() {
        if (leaderUUID.isEmpty() || level().getEntities() == null) {
            return null;
        }
        return level().getEntities().get(leaderUUID.get()) instanceof LivingEntity leader ? leader : null;
    }
}
