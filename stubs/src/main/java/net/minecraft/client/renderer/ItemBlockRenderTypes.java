// Stand-in for Minecraft's ItemBlockRenderTypes: only the members this project calls or its mixins name.
package net.minecraft.client.renderer;

import net.minecraft.world.level.material.FluidState;

public class ItemBlockRenderTypes {
    public static RenderType getRenderLayer(FluidState state) {
        return null;
    }
}
