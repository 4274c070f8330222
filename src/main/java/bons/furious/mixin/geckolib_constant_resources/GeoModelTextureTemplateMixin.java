/*
 * Passes the texture lookup made inside GeoModel.getTextureResource(animatable, renderer) to
 * ConstantResources.texture, together with the model, the animatable and the original operation,
 * which the helper can call to get the normal result. GeoModelConstantResourceMixin wraps the same
 * call, so both handlers run in a nested chain whose order depends on how the two mixins are
 * applied.
 */
package bons.furious.mixin.geckolib_constant_resources;

import bons.furious.patch.geckolib_constant_resources.ConstantResources;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

@Mixin(value = GeoModel.class, remap = false)
public abstract class GeoModelTextureTemplateMixin {
    @WrapOperation(method = "getTextureResource(Lsoftware/bernie/geckolib/animatable/GeoAnimatable;Lsoftware/bernie/geckolib/renderer/GeoRenderer;)Lnet/minecraft/resources/ResourceLocation;", at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/model/GeoModel;getTextureResource(Lsoftware/bernie/geckolib/animatable/GeoAnimatable;)Lnet/minecraft/resources/ResourceLocation;"), require = 1, allow = 1)
    private ResourceLocation bons$textureTemplate(GeoModel<?> model, GeoAnimatable animatable, Operation<ResourceLocation> original) {
        return ConstantResources.texture(model, animatable, original);
    }
}
