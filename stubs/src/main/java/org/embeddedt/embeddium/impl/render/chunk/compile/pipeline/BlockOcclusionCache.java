// Stand-in for the targeted mod's BlockOcclusionCache: only the members this project calls or its mixins name.
package org.embeddedt.embeddium.impl.render.chunk.compile.pipeline;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockOcclusionCache {
    public boolean shouldDrawSide(BlockState state, BlockAndTintGetter view, BlockPos pos, Direction facing) {
        return true;
    }
}
