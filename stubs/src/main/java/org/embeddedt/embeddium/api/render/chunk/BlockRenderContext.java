// Stand-in for the targeted mod's BlockRenderContext: only the members this project calls or its mixins name.
package org.embeddedt.embeddium.api.render.chunk;

import net.minecraft.world.level.BlockAndTintGetter;

public class BlockRenderContext {
    private BlockAndTintGetter localSlice;

    public BlockAndTintGetter localSlice() {
        return localSlice;
    }
}
