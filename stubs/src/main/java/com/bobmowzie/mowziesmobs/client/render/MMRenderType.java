// Stand-in for the targeted mod's MMRenderType: only the members this project calls or its mixins name.
package com.bobmowzie.mowziesmobs.client.render;

import com.google.common.collect.ImmutableList;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Builds new quad render types with additive or lightning blending; this stub ignores the texture
 * argument.
 */
public class MMRenderType {
    public static RenderType getGlowingEffect(ResourceLocation texture) {
        return RenderType.create("mm_glowing_effect", DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.QUADS, 256, false, true,
                new RenderType.CompositeState(ImmutableList.of(RenderStateShard.ADDITIVE_TRANSPARENCY)));
    }

    public static RenderType getSolarFlare(ResourceLocation texture) {
        return RenderType.create("mm_solar_flare", DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.QUADS, 256, false, true,
                new RenderType.CompositeState(ImmutableList.of(RenderStateShard.LIGHTNING_TRANSPARENCY)));
    }
}
