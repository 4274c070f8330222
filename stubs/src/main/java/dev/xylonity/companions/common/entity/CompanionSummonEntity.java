// Stand-in for the targeted mod's CompanionSummonEntity: only the members this project calls or its mixins name.
package dev.xylonity.companions.common.entity;

import java.util.UUID;

import net.minecraft.world.entity.TamableAnimal;

public class CompanionSummonEntity extends TamableAnimal {
    private UUID secondOwnerUUID;

    public UUID getSecondOwnerUUID() {
        return secondOwnerUUID;
    }
}
