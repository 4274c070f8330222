/*
 * Routes GeoModel's model, texture and animation resource lookups through ConstantResources.get,
 * with the int 0, 1 or 2 saying which lookup is being made. Only the one-argument calls made from
 * inside the renderer-taking overloads and from getAnimation are wrapped. Calling the one-argument
 * methods directly bypasses this. Each wrapper passes the model the call was made on, the
 * animatable and the original operation, so the helper can call through or return a resource of
 * its own.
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
public abstract class GeoModelConstantResourceMixin {
    @WrapOperation(method = "getModelResource(Lsoftware/bernie/geckolib/animatable/GeoAnimatable;Lsoftware/bernie/geckolib/renderer/GeoRenderer;)Lnet/minecraft/resources/ResourceLocation;", at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/model/GeoModel;getModelResource(Lsoftware/bernie/geckolib/animatable/GeoAnimatable;)Lnet/minecraft/resources/ResourceLocation;"), require = 1, allow = 1)
    private ResourceLocation bons$modelResource(GeoModel<?> model, GeoAnimatable animatable, Operation<ResourceLocation> original) {
        return ConstantResources.get(model, animatable, 0, original);
    }

    /**
     * GeoModelTextureTemplateMixin wraps this same call too. MixinExtras nests the two wrappers,
     * so the original operation of one runs the other's handler.
     */
    @WrapOperation(method = "getTextureResource(Lsoftware/bernie/geckolib/animatable/GeoAnimatable;Lsoftware/bernie/geckolib/renderer/GeoRenderer;)Lnet/minecraft/resources/ResourceLocation;", at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/model/GeoModel;getTextureResource(Lsoftware/bernie/geckolib/animatable/GeoAnimatable;)Lnet/minecraft/resources/ResourceLocation;"), require = 1, allow = 1)
    private ResourceLocation bons$textureResource(GeoModel<?> model, GeoAnimatable animatable, Operation<ResourceLocation> original) {
        return ConstantResources.get(model, animatable, 1, original);
    }

    /**
     * Index 2 covers only getAnimation's lookup of the animation file, not getAnimationResource
     * calls made elsewhere.
     */
    @WrapOperation(method = "getAnimation(Lsoftware/bernie/geckolib/animatable/GeoAnimatable;Ljava/lang/String;)Lsoftware/bernie/geckolib/animation/Animation;", at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/model/GeoModel;getAnimationResource(Lsoftware/bernie/geckolib/animatable/GeoAnimatable;)Lnet/minecraft/resources/ResourceLocation;"), require = 1, allow = 1)
    private ResourceLocation bons$animationResource(GeoModel<?> model, GeoAnimatable animatable, Operation<ResourceLocation> original) {
        return ConstantResources.get(model, animatable, 2, original);
    }
}
