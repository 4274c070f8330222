// Stand-in for the targeted mod's DelegatingPoolElement: only the members this project calls or its mixins name.
package dev.worldgen.lithostitched.worldgen.poolelement;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class DelegatingPoolElement extends StructurePoolElement {
    private final boolean prioritized;

    public DelegatingPoolElement(boolean prioritized) {
        this.prioritized = prioritized;
    }

    public boolean prioritized() {
        return prioritized;
    }
}
