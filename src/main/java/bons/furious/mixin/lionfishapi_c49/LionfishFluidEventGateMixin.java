/*
 * Uses MixinSquared to inject at the head of lionfish_getFluidRenderLayer, the handler that
 * Lionfish API's own mixin adds to ItemBlockRenderTypes. This lets FluidEventGate cancel that
 * handler before its body runs. Priority 1500 applies this after default-priority mixins, and
 * require and expect of 0 let loading go on when the handler is absent.
 */
package bons.furious.mixin.lionfishapi_c49;

import bons.furious.patch.lionfishapi_c49.FluidEventGate;

import com.bawnorton.mixinsquared.TargetHandler;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cancel the Lionfish fluid render layer handler when FluidEventGate says to skip it.
 */
@Mixin(value = ItemBlockRenderTypes.class, priority = 1500, remap = false)
public abstract class LionfishFluidEventGateMixin {

    /**
     * Intercept the Lionfish handler itself; the attach is optional.
     */
    @TargetHandler(mixin = "com.github.L_Ender.lionfishapi.mixin.client.ItemBlockRenderTypesMixin",
            name = "lionfish_getFluidRenderLayer")
    @Inject(method = "@MixinSquared:Handler", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
    private static void bons$skipUnheardFluidEvent(FluidState state, CallbackInfoReturnable<RenderType> theirs,
            CallbackInfo ci) {
        // theirs is the handler's callback on the stock method, so getReturnValue gives whatever
        // value it holds as the handler starts, possibly one an earlier injector set.
        if (FluidEventGate.skip(state, theirs.getReturnValue())) {
            // Cancelling ci returns from the Lionfish handler only; theirs is not cancelled, so
            // the stock method continues as if the handler had done nothing.
            ci.cancel();
        }
    }
}
