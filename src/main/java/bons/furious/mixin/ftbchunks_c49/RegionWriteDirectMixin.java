/*
 * Replaces the five BufferedImage.setRGB calls in the lambda inside MapRegionData.write with calls
 * to RegionWriteDirect, one helper per call site: data, foliage, grass, water and blocks. Each
 * redirect hands the image and the three int arguments on unchanged. The original setRGB no longer
 * runs there, so any pixel written is written by the helper. Calls are chosen by ordinal, their
 * order of appearance in that lambda, so reordering or adding setRGB calls there shifts which
 * helper gets which image.
 */
package bons.furious.mixin.ftbchunks_c49;

import bons.furious.patch.ftbchunks_c49.RegionWriteDirect;

import dev.ftb.mods.ftbchunks.client.map.MapRegionData;

import java.awt.image.BufferedImage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = MapRegionData.class, remap = false)
public abstract class RegionWriteDirectMixin {
    @Redirect(method = "lambda$write$0([S[S[I[I[ILjava/util/Collection;)V", at = @At(value = "INVOKE", target = "Ljava/awt/image/BufferedImage;setRGB(III)V", ordinal = 0), require = 1, allow = 1)
    private void bons$ftbchunksC49WriteData(BufferedImage image, int offset, int width, int value) {
        RegionWriteDirect.data(image, offset, width, value);
    }

    @Redirect(method = "lambda$write$0([S[S[I[I[ILjava/util/Collection;)V", at = @At(value = "INVOKE", target = "Ljava/awt/image/BufferedImage;setRGB(III)V", ordinal = 1), require = 1, allow = 1)
    private void bons$ftbchunksC49WriteFoliage(BufferedImage image, int offset, int width, int value) {
        RegionWriteDirect.foliage(image, offset, width, value);
    }

    @Redirect(method = "lambda$write$0([S[S[I[I[ILjava/util/Collection;)V", at = @At(value = "INVOKE", target = "Ljava/awt/image/BufferedImage;setRGB(III)V", ordinal = 2), require = 1, allow = 1)
    private void bons$ftbchunksC49WriteGrass(BufferedImage image, int offset, int width, int value) {
        RegionWriteDirect.grass(image, offset, width, value);
    }

    @Redirect(method = "lambda$write$0([S[S[I[I[ILjava/util/Collection;)V", at = @At(value = "INVOKE", target = "Ljava/awt/image/BufferedImage;setRGB(III)V", ordinal = 3), require = 1, allow = 1)
    private void bons$ftbchunksC49WriteWater(BufferedImage image, int offset, int width, int value) {
        RegionWriteDirect.water(image, offset, width, value);
    }

    @Redirect(method = "lambda$write$0([S[S[I[I[ILjava/util/Collection;)V", at = @At(value = "INVOKE", target = "Ljava/awt/image/BufferedImage;setRGB(III)V", ordinal = 4), require = 1, allow = 1)
    private void bons$ftbchunksC49WriteBlocks(BufferedImage image, int offset, int width, int value) {
        RegionWriteDirect.blocks(image, offset, width, value);
    }
}
