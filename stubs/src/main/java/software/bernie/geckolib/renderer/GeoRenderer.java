// Stand-in for the targeted mod's GeoRenderer: only the members this project calls or its mixins name.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public interface GeoRenderer<T extends GeoAnimatable> {
    default void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
            RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay, int colour) {
        buffer.addVertex(0.0F, 0.0F, 0.0F, colour, 0.0F, 0.0F, packedOverlay, packedLight, 0.0F, 1.0F, 0.0F);
    }
}
