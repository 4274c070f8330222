// Stand-in for Mojang's library type VertexConsumer: only the members this project calls or its mixins name.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int r, int g, int b, int a);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default void addVertex(float x, float y, float z, int colour, float u, float v, int overlay, int light,
            float nx, float ny, float nz) {
        addVertex(x, y, z);
        setColor(colour >> 16 & 255, colour >> 8 & 255, colour & 255, colour >>> 24);
        setUv(u, v);
        setUv1(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
        setUv2(light & 0xFFFF, light >> 16 & 0xFFFF);
        setNormal(nx, ny, nz);
    }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x(), p.y(), p.z());
    }
}
