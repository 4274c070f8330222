// Stand-in for Minecraft's ShaderInstance: only the members this project calls or its mixins name.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
