// Stand-in for the targeted mod's PiecedStructure: only the members this project calls or its mixins name.
package com.supermartijn642.formations.structure;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class PiecedStructure extends Structure {
    private final StructurePoolElement startElement;
    private final StructurePlacement placement;

    public PiecedStructure(StructurePoolElement startElement, StructurePlacement placement) {
        this.startElement = startElement;
        this.placement = placement;
    }

    public Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        StructurePoolElement start = this.startElement;
        int x = context.chunkPos().getMiddleBlockX();
        int z = context.chunkPos().getMiddleBlockZ();
        BoundingBox box = new BoundingBox(x - 8, 0, z - 8, x + 8, 0, z + 8);
        Optional<Integer> y = placement.findHeight(context, box);
        return y.map(h -> new Structure.GenerationStub(
                new BlockPos((box.minX() + box.maxX()) / 2, h, (box.minZ() + box.maxZ()) / 2)));
    }
}
