/*
 * Wraps the two static factories that build glowing-effect and solar-flare render types from a
 * texture. Each call is handed, with its original, to EffectStates, which decides what RenderType
 * is returned.
 */
package bons.furious.mixin.mowziesmobs_client_c49;

import bons.furious.patch.mowziesmobs_client_c49.EffectStates;

import com.bobmowzie.mowziesmobs.client.render.MMRenderType;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = MMRenderType.class, remap = false)
public abstract class MMRenderTypeStateMixin {

    @WrapMethod(
            method = "getGlowingEffect(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/client/renderer/RenderType;",
            remap = false
    )
    private static RenderType bons$glowState(ResourceLocation texture, Operation<RenderType> original) {
        // original is the unwrapped factory, so EffectStates.glow can produce the stock render
        // type for this texture.
        return EffectStates.glow(texture, original);
    }

    @WrapMethod(
            method = "getSolarFlare(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/client/renderer/RenderType;",
            remap = false
    )
    private static RenderType bons$flareState(ResourceLocation texture, Operation<RenderType> original) {
        // Same hand-off as the glow factory, through EffectStates.flare instead.
        return EffectStates.flare(texture, original);
    }
}
