// Stand-in for Mojang's library type VertexFormat: only the members this project calls or its mixins name.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        LINES,
        LINE_STRIP,
        DEBUG_LINES,
        DEBUG_LINE_STRIP,
        TRIANGLES,
        TRIANGLE_STRIP,
        TRIANGLE_FAN,
        QUADS
    }
}
