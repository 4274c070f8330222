// Stand-in for Mojang's library type RenderTarget: only the members this project calls or its mixins name.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int width;
    public int height;
    protected int colorTextureId = -1;

    public int getColorTextureId() {
        return colorTextureId;
    }
}
