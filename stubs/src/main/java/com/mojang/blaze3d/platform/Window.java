// Stand-in for Mojang's library type Window: only the members this project calls or its mixins name.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
