// Stand-in for Mojang's library type DefaultVertexFormat: only the members this project calls or its mixins name.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX = new VertexFormat();
}
