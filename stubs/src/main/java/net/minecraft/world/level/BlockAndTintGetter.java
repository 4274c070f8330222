// Stand-in for Minecraft's BlockAndTintGetter: only the members this project calls or its mixins name.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    default int getBrightness(LightLayer layer, BlockPos pos) { return 0; }
}
