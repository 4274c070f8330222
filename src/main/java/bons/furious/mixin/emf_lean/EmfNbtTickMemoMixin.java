/*
 * Routes every NBTProperty.testEntity call made by NBTMethod through EmfNbtTickMemo. The property,
 * render state, caching flag and original call are all passed on, so the helper can reuse or
 * recompute the boolean result.
 */
package bons.furious.mixin.emf_lean;

import bons.furious.patch.emf_lean.EmfNbtTickMemo;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import traben.entity_model_features.models.animation.math.methods.emf.NBTMethod;
import traben.entity_texture_features.features.property_reading.properties.optifine_properties.NBTProperty;
import traben.entity_texture_features.features.state.ETFEntityRenderState;

@Mixin(value = NBTMethod.class, remap = false)
public abstract class EmfNbtTickMemoMixin {

    /**
     * Both the static evaluator and the constructor lambda are listed, so both paths share one
     * wrap. With zero require and expect, a missing target is skipped rather than failing.
     */
    @WrapOperation(
            method = {"nbtMethodStatic", "lambda$new$0"}, require = 0, expect = 0, remap = false,
            at = @At(value = "INVOKE", target = "Ltraben/entity_texture_features/features/property_reading/properties/optifine_properties/NBTProperty;testEntity(Ltraben/entity_texture_features/features/state/ETFEntityRenderState;Z)Z", remap = false)
    )
    private static boolean bons$nbtTickMemo(
            NBTProperty property, ETFEntityRenderState state, boolean allowCaching,
            Operation<Boolean> original
    ) {
        return EmfNbtTickMemo.test(property, state, allowCaching, original);
    }
}
