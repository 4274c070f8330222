// Stand-in for Mojang's library type MeshData: only the members this project calls or its mixins name.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    @Override
    public void close() {
    }
}
