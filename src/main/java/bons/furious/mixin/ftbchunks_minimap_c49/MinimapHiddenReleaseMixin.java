/*
 * Tells MinimapHiddenDefer that a map region is releasing its rendered image. The hook sits at the
 * head of releaseMapImage, so the shadowed field still holds the image that the method's own body
 * is about to release.
 */
package bons.furious.mixin.ftbchunks_minimap_c49;

import bons.furious.patch.ftbchunks_minimap_c49.MinimapHiddenDefer;

import com.mojang.blaze3d.platform.NativeImage;

import dev.ftb.mods.ftbchunks.client.map.MapRegion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MapRegion.class, remap = false)
public abstract class MinimapHiddenReleaseMixin {
    @Shadow
    private NativeImage renderedMapImage;

    @Inject(method = "releaseMapImage()V", at = @At("HEAD"), require = 1, allow = 1)
    private void bons$ftbchunksMinimapC49HiddenRelease(CallbackInfo ci) {
        MinimapHiddenDefer.released(renderedMapImage);
    }
}
