// Stand-in for the targeted mod's MMRenderType: only the members this project calls or its mixins name.
package com.bobmowzie.mowziesmobs.client.render;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class MMRenderType {
    public static RenderType getGlowingEffect(ResourceLocation texture) {
        return null;
    }

    public static RenderType getSolarFlare(ResourceLocation texture) {
        return null;
    }
}
