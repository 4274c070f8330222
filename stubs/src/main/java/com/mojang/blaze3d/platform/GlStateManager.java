// Stand-in for Mojang's library type GlStateManager: only the members this project calls or its mixins name.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static int _getInteger(int pname) {
        return 0;
    }

    public static int _glGenBuffers() {
        return 0;
    }

    public static void _glBindBuffer(int target, int buffer) {
    }

    public static void _pixelStore(int pname, int param) {
    }

    public static void _bindTexture(int texture) {
    }

    public static void _texParameter(int target, int pname, int param) {
    }
}
