// Stand-in for the targeted mod's SegmentedBufferBuilder: only the members this project calls or its mixins name.
package net.irisshaders.batchedentityrendering.impl;

import net.minecraft.client.renderer.RenderType;

public class SegmentedBufferBuilder {
    public static boolean shouldSortOnUpload(RenderType type) {
        return true;
    }
}
