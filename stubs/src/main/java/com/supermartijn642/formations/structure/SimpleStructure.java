// Stand-in for the targeted mod's SimpleStructure: only the members this project calls or its mixins name.
package com.supermartijn642.formations.structure;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class SimpleStructure extends Structure {
    private final StructurePoolElement element;
    private final StructurePlacement placement;

    public SimpleStructure(StructurePoolElement element, StructurePlacement placement) {
        this.element = element;
        this.placement = placement;
    }

    public Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        StructurePoolElement element = this.element;
        int x = context.chunkPos().getMiddleBlockX();
        int z = context.chunkPos().getMiddleBlockZ();
        Optional<Integer> y = placement.findHeight(context, new BoundingBox(x, 0, z, x, 0, z));
        return y.map(h -> new Structure.GenerationStub(new BlockPos(x, h, z)));
    }
}
