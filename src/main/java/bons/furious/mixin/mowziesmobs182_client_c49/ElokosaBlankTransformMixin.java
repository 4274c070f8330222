/*
 * Intercepts the GeckoLib reRender call made inside the elokosa transform layer's render method.
 * It forwards every argument, together with the original operation, to ElokosaTransform.reRender.
 * The target is named by string and marked @Pseudo, so this class never compiles against it.
 */
package bons.furious.mixin.mowziesmobs182_client_c49;

import bons.furious.patch.mowziesmobs182_client_c49.ElokosaTransform;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

@Pseudo
@Mixin(
        targets = "com.bobmowzie.mowziesmobs.client.render.entity.layer.ElokosaTransformGeoLayer",
        remap = false
)
public abstract class ElokosaBlankTransformMixin {

    /**
     * require = 1 and allow = 1 pin the match to exactly one reRender call in render: zero matches
     * or more than one makes mixin application fail.
     */
    @WrapOperation(
            method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/bobmowzie/mowziesmobs/server/entity/elokosa/EntityElokosa;Lsoftware/bernie/geckolib/cache/object/BakedGeoModel;Lnet/minecraft/client/renderer/RenderType;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/VertexConsumer;FII)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lsoftware/bernie/geckolib/renderer/GeoRenderer;"
                            + "reRender(Lsoftware/bernie/geckolib/cache/object/BakedGeoModel;"
                            + "Lcom/mojang/blaze3d/vertex/PoseStack;"
                            + "Lnet/minecraft/client/renderer/MultiBufferSource;"
                            + "Lsoftware/bernie/geckolib/animatable/GeoAnimatable;"
                            + "Lnet/minecraft/client/renderer/RenderType;"
                            + "Lcom/mojang/blaze3d/vertex/VertexConsumer;FIII)V",
                    remap = false
            ),
            require = 1, allow = 1, remap = false
    )
    private void bons$m182BlankTransform(
            GeoRenderer<?> renderer, BakedGeoModel model, PoseStack poseStack,
            MultiBufferSource buffers, GeoAnimatable animatable, RenderType renderType,
            VertexConsumer buffer, float partialTick, int light, int overlay, int colour,
            Operation<Void> original
    ) {
        // renderer is the receiver of the wrapped call, and colour is the last of the three
        // trailing ints in the FIII descriptor. This wrapper neither calls original nor changes
        // any argument, so whether the stock reRender runs at all is decided inside
        // ElokosaTransform.
        ElokosaTransform.reRender(renderer, model, poseStack, buffers, animatable,
                renderType, buffer, partialTick, light, overlay, colour, original);
    }
}
