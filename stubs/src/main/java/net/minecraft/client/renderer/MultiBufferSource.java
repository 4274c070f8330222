// Stand-in for Minecraft's MultiBufferSource: only the members this project calls or its mixins name.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
    }
}
