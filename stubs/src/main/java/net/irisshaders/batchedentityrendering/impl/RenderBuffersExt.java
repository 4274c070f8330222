// Stand-in for the targeted mod's RenderBuffersExt: only the members this project calls or its mixins name.
package net.irisshaders.batchedentityrendering.impl;

public interface RenderBuffersExt {
    void beginLevelRendering();

    void endLevelRendering();
}
