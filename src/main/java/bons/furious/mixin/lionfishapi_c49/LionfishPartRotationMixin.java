package bons.furious.mixin.lionfishapi_c49;

import bons.furious.patch.lionfishapi_c49.BoxRotations;

import com.github.L_Ender.lionfishapi.client.model.tools.BasicModelPart;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Take the part rotation quaternion from BoxRotations instead of constructing it directly.
 */
@Mixin(value = BasicModelPart.class, remap = false)
public abstract class LionfishPartRotationMixin {

    /**
     * The quaternion created in BasicModelPart#translateAndRotate.
     */
    @Redirect(method = "translateAndRotate(Lcom/mojang/blaze3d/vertex/PoseStack;)V",
            at = @At(value = "NEW", target = "()Lorg/joml/Quaternionf;"),
            require = 1, allow = 1)
    private Quaternionf bons$reusedPartRotation() {
        // This stands in for the no-arg new Quaternionf(), the identity. If fresh returns a shared
        // instance, translateAndRotate's writes land on it, so it must not be held across calls.
        return BoxRotations.fresh();
    }
}
