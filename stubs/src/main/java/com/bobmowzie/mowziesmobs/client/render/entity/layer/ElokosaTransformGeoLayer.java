// Stand-in for the targeted mod's ElokosaTransformGeoLayer: only the members this project calls or its mixins name.
package com.bobmowzie.mowziesmobs.client.render.entity.layer;

import com.bobmowzie.mowziesmobs.server.entity.elokosa.EntityElokosa;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

public class ElokosaTransformGeoLayer {
    private final GeoRenderer<EntityElokosa> renderer;

    public ElokosaTransformGeoLayer(GeoRenderer<EntityElokosa> renderer) {
        this.renderer = renderer;
    }

    public void render(PoseStack poseStack, EntityElokosa animatable, BakedGeoModel bakedModel, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        int colour = animatable.transformAlpha << 24 | 0xFFFFFF;
        renderer.reRender(bakedModel, poseStack, bufferSource, animatable, renderType, buffer, partialTick, packedLight, packedOverlay, colour);
    }
}
