// Stand-in for Minecraft's BakedQuad: only the members this project calls or its mixins name.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
