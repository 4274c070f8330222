/*
 * Short-circuits both of LightManager's dynamic light level lookups: when HexLights.noSources()
 * reports true, each returns 0.0 at once without running its body; otherwise the lookup runs
 * unchanged.
 */
package bons.furious.mixin.hexerei_coo49;

import bons.furious.patch.hexerei_coo49.HexLights;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.joefoxe.hexerei.light.LightManager", remap = false)
public abstract class HexEmptyLightScanMixin {
    @Inject(method = "getDynamicLightLevel(Lnet/minecraft/core/BlockPos;)D", at = @At("HEAD"), cancellable = true)
    private static void bons$hexereiEmptyEntityScan(BlockPos pos, CallbackInfoReturnable<Double> cir) {
        // The position is not looked at on this path, so with no sources every position gets 0.0.
        if (HexLights.noSources()) {
            cir.setReturnValue(0.0);
        }
    }

    @Inject(method = "getDynamicLightLevelWorld(Lnet/minecraft/core/BlockPos;)D", at = @At("HEAD"), cancellable = true)
    private static void bons$hexereiEmptyWorldScan(BlockPos pos, CallbackInfoReturnable<Double> cir) {
        // Same early return as the entity lookup, keeping both lookups in step on the no-source
        // case.
        if (HexLights.noSources()) {
            cir.setReturnValue(0.0);
        }
    }
}
