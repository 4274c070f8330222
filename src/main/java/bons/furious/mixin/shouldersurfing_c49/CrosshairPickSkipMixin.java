/*
 * Lets CrosshairPickSkip.skip veto the crosshair offset computation that renderTick performs. When
 * skip returns true, renderTick receives null in place of an offset. Otherwise the original static
 * method runs with the unchanged arguments.
 */
package bons.furious.mixin.shouldersurfing_c49;

import bons.furious.patch.shouldersurfing_c49.CrosshairPickSkip;

import com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing;
import com.github.exopandora.shouldersurfing.api.math.Vec2f;
import com.github.exopandora.shouldersurfing.client.renderer.CrosshairRenderer;

import net.minecraft.client.Camera;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Skip the per-frame crosshair offset computation in renderTick: the computeCrosshairOffset call is
 * short-circuited to null whenever CrosshairPickSkip.skip says so, otherwise the original runs. */
@Mixin(value = CrosshairRenderer.class, remap = false)
public abstract class CrosshairPickSkipMixin {

    /**
     * Binds to the target's private static method, so the body here is never the one called once
     * the mixin applies.
     */
    @Shadow
    private static Vec2f computeCrosshairOffset(IShoulderSurfing instance, Camera camera, Matrix4f model, Matrix4f projection, boolean dynamicCrosshair, float partialTick) {
        throw new AssertionError();
    }

    /**
     * With require and allow both 1, application fails unless exactly one call site in renderTick
     * matches.
     */
    @Redirect(
        method = "renderTick(Lnet/minecraft/client/Camera;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;F)V",
        at = @At(value = "INVOKE", target = "Lcom/github/exopandora/shouldersurfing/client/renderer/CrosshairRenderer;computeCrosshairOffset(Lcom/github/exopandora/shouldersurfing/api/client/IShoulderSurfing;Lnet/minecraft/client/Camera;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;ZF)Lcom/github/exopandora/shouldersurfing/api/math/Vec2f;"),
        require = 1, allow = 1
    )
    private Vec2f bons$shouldersurfingC49SkipIdlePicks(IShoulderSurfing instance, Camera camera, Matrix4f model, Matrix4f projection, boolean dynamicCrosshair, float partialTick) {
        // Skip sees only the instance and the dynamic-crosshair flag. When it returns false, every
        // argument is forwarded as received.
        return CrosshairPickSkip.skip(instance, dynamicCrosshair)
            ? null
            : computeCrosshairOffset(instance, camera, model, projection, dynamicCrosshair, partialTick);
    }
}
