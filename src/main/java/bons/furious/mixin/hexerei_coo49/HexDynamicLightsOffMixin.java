/*
 * Passes each result of LightManager.shouldUpdateDynamicLight through HexLights.shouldUpdate,
 * which gets the original answer and returns the value callers see.
 */
package bons.furious.mixin.hexerei_coo49;

import bons.furious.patch.hexerei_coo49.HexLights;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.joefoxe.hexerei.light.LightManager", remap = false)
public abstract class HexDynamicLightsOffMixin {
    @ModifyReturnValue(method = "shouldUpdateDynamicLight()Z", at = @At("RETURN"))
    private static boolean bons$hexereiLightsOff(boolean original) {
        return HexLights.shouldUpdate(original);
    }
}
