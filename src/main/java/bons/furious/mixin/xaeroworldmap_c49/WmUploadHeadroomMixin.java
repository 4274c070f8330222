/*
 * Hands the upload time floor constant in MapProcessor.onRenderProcess to
 * MapFramePacing.uploadFloor, whose result is used in its place.
 */
package bons.furious.mixin.xaeroworldmap_c49;

import bons.furious.patch.xaeroworldmap_c49.MapFramePacing;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

import xaero.map.MapProcessor;

/**
 * Lets {@link MapFramePacing} adjust the upload time floor used in {@code onRenderProcess}.
 */
@Mixin(value = MapProcessor.class, remap = false)
public abstract class WmUploadHeadroomMixin {
    /**
     * No ordinal, so each occurrence of this long literal in onRenderProcess is replaced.
     */
    @ModifyConstant(method = "onRenderProcess", constant = @Constant(longValue = 3_000_000L))
    private long bons$xaeroworldmapC49UploadFloor(final long original) {
        return MapFramePacing.uploadFloor(original);
    }
}
