// Stand-in for Mojang's library type BufferUploader: only the members this project calls or its mixins name.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static int draws;

    public static void drawWithShader(MeshData mesh) {
        draws++;
        mesh.close();
    }
}
