// Stand-in for the targeted mod's WorldSlice: only the members this project calls or its mixins name.
package org.embeddedt.embeddium.impl.world;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.client.model.data.ModelData;

public class WorldSlice {
    public ModelData getModelData(BlockPos pos) {
        return null;
    }
}
