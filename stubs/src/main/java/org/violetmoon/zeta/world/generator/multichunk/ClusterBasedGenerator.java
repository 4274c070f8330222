// Stand-in for the targeted mod's ClusterBasedGenerator: only the members this project calls or its mixins name.
package org.violetmoon.zeta.world.generator.multichunk;

import net.minecraft.core.BlockPos;

public class ClusterBasedGenerator {
    public interface IGenerationContext {
        boolean canPlaceAt(BlockPos pos);
    }
}
