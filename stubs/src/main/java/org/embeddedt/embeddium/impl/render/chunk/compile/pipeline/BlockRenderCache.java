// Stand-in for the targeted mod's BlockRenderCache: only the members this project calls or its mixins name.
package org.embeddedt.embeddium.impl.render.chunk.compile.pipeline;

import net.minecraft.client.renderer.block.BlockModelShaper;

public class BlockRenderCache {
    private BlockModelShaper blockModels;
    private BlockRenderer blockRenderer;

    public BlockModelShaper getBlockModels() {
        return blockModels;
    }

    public BlockRenderer getBlockRenderer() {
        return blockRenderer;
    }
}
