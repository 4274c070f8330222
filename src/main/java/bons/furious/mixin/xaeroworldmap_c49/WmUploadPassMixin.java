package bons.furious.mixin.xaeroworldmap_c49;

import bons.furious.patch.xaeroworldmap_c49.MapFramePacing;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import xaero.map.MapProcessor;

/**
 * Passes the first read of {@code pauseUploading} in {@code onRenderProcess} through
 * {@link MapFramePacing}, which gates whether the upload pass runs.
 */
@Mixin(value = MapProcessor.class, remap = false)
public abstract class WmUploadPassMixin {
    @ModifyExpressionValue(method = "onRenderProcess", at = @At(value = "FIELD", target = "Lxaero/map/MapProcessor;pauseUploading:I", ordinal = 0))
    private int bons$xaeroworldmapC49PassGate(final int pauseUploading) {
        return MapFramePacing.passGate(pauseUploading);
    }
}
