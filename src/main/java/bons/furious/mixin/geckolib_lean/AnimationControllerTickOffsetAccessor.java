/*
 * Exposes the private tickOffset field of GeckoLib's AnimationController as a read-only accessor
 * method, so other code can read it without reflection.
 */
package bons.furious.mixin.geckolib_lean;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import software.bernie.geckolib.animation.AnimationController;

@Mixin(value = AnimationController.class, remap = false)
public interface AnimationControllerTickOffsetAccessor {

    @Accessor(value = "tickOffset", remap = false)
    double bons$tickOffset();
}
