// Stand-in for Minecraft's RenderBuffers: only the members this project calls or its mixins name.
package net.minecraft.client.renderer;

public class RenderBuffers {
}
