// Stand-in for the targeted mod's PossessedCapability: only the members this project calls or its mixins name.
package com.alexander.witherreincarnated.capabilities.possessed;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class PossessedCapability {
    public int possessionTime;
    public boolean wasPossessed;
    public int possessionCooldown;
    public int possessedFor;
    public Entity possessedBy;
    public UUID possessedByUUID;
    public boolean worldLoaded;
}
