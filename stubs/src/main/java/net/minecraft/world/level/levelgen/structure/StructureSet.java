// Stand-in for Minecraft's StructureSet: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen.structure;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;

// Stands in as woven by Structurify: its field and its wrap of structures() (merged handler structurify$getStructures).
public final class StructureSet {
    private final List<StructureSelectionEntry> structures;
    private List<StructureSelectionEntry> structurify$structures;

    public StructureSet(List<StructureSelectionEntry> structures) { this.structures = structures; }

    public List<StructureSelectionEntry> structures() { return structurify$getStructures(args -> structures); }

    private List<StructureSelectionEntry> structurify$getStructures(Operation<List<StructureSelectionEntry>> original) {
        structurify$structures = new ArrayList<>(original.call());
        return structurify$structures;
    }

    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
    }
}
