// Stand-in for the targeted mod's StructurePlacement: only the members this project calls or its mixins name.
package com.supermartijn642.formations.structure;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;

public class StructurePlacement {
    public Optional<Integer> findHeight(Structure.GenerationContext context, BoundingBox box) {
        return Optional.empty();
    }
}
