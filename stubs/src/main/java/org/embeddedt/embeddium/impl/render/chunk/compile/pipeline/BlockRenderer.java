// Stand-in for the targeted mod's BlockRenderer: only the members this project calls or its mixins name.
package org.embeddedt.embeddium.impl.render.chunk.compile.pipeline;

public class BlockRenderer {
    private final BlockOcclusionCache occlusionCache = new BlockOcclusionCache();
}
