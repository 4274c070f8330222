// Stand-in for the targeted mod's ISoulEnergy: only the members this project calls or its mixins name.
package com.Polarice3.Goety.common.capabilities.soulenergy;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.EntityType;

public interface ISoulEnergy {
    List<UUID> allyList();

    List<EntityType<?>> allyTypeList();
}
