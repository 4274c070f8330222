// Stand-in for the targeted mod's LithostitchedTemplates: only the members this project calls or its mixins name.
package dev.worldgen.lithostitched.worldgen.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class LithostitchedTemplates {
    protected final List<WeightedEntry> entries;

    public LithostitchedTemplates(List<WeightedEntry> entries) {
        this.entries = entries;
    }

    /**
     * Ignores random and keeps entry order, unlike Lithostitched, which returns the weighted
     * elements shuffled.
     */
    public List<StructurePoolElement> shuffle(RandomSource random) {
        List<StructurePoolElement> out = new ArrayList<>();
        for (WeightedEntry e : entries) {
            for (int i = 0; i < e.weight(); i++) {
                out.add(e.element());
            }
        }
        return out;
    }

    public record WeightedEntry(StructurePoolElement element, int weight) {
    }
}
