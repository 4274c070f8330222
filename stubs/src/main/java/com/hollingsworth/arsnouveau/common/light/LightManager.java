// Stand-in for the targeted mod's LightManager: only the members this project calls or its mixins name.
package com.hollingsworth.arsnouveau.common.light;

import net.minecraft.core.BlockPos;

public class LightManager {
    public static boolean shouldUpdateDynamicLight() {
        return false;
    }

    public static int getLightmapWithDynamicLight(BlockPos pos, int lightmap) {
        return lightmap;
    }
}
