/*
 * Reports the steps of FTBChunksClient's minimap refresh to the static MinimapHiddenDefer helper,
 * which makes every decision; this mixin keeps no state of its own. Inside updateMinimapIfNeeded,
 * the writes to updateMinimapScheduled and currentPlayerChunkX trigger loopStart and loopEnd, and
 * the helper allows or skips each NativeImage.upload. renderHud and getMinimapTextureId also pass
 * the texture id on, to visibleFrame and reader.
 */
package bons.furious.mixin.ftbchunks_minimap_c49;

import bons.furious.patch.ftbchunks_minimap_c49.MinimapHiddenDefer;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.mojang.blaze3d.platform.NativeImage;

import dev.ftb.mods.ftbchunks.client.FTBChunksClient;
import dev.ftb.mods.ftbchunks.client.map.MapDimension;
import dev.ftb.mods.ftblibrary.snbt.config.BooleanValue;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FTBChunksClient.class, remap = false)
public abstract class MinimapHiddenDeferMixin {
    /**
     * Shadowed from the target and read at the moment each hook fires, so the helper always gets
     * the current id.
     */
    @Shadow
    private int minimapTextureId;

    /**
     * Injects just before the field write, not at the method head. With allow = 1, loading fails
     * if the method writes this field in more than one place.
     */
    @Inject(method = "updateMinimapIfNeeded(IILdev/ftb/mods/ftbchunks/client/map/MapDimension;Z)V", at = @At(value = "FIELD", target = "Ldev/ftb/mods/ftbchunks/client/FTBChunksClient;updateMinimapScheduled:Z", opcode = Opcodes.PUTFIELD), require = 1, allow = 1)
    private void bons$ftbchunksMinimapC49HiddenStart(int cx, int cz, MapDimension dimension, boolean minimapBlur, CallbackInfo ci) {
        MinimapHiddenDefer.loopStart();
    }

    @WrapWithCondition(method = "updateMinimapIfNeeded(IILdev/ftb/mods/ftbchunks/client/map/MapDimension;Z)V", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/platform/NativeImage;upload(IIIIIIIZZZZ)V"), require = 1, allow = 1)
    private boolean bons$ftbchunksMinimapC49HiddenUpload(NativeImage image, int level, int x, int y, int width, int height, int unpackSkipPixels, int unpackSkipRows, boolean autoClose, boolean blur, boolean clamp, boolean mipmaps) {
        return MinimapHiddenDefer.upload(image, level, x, y, width, height, unpackSkipPixels, unpackSkipRows, autoClose, blur, clamp, mipmaps);
    }

    @Inject(method = "updateMinimapIfNeeded(IILdev/ftb/mods/ftbchunks/client/map/MapDimension;Z)V", at = @At(value = "FIELD", target = "Ldev/ftb/mods/ftbchunks/client/FTBChunksClient;currentPlayerChunkX:I", opcode = Opcodes.PUTFIELD), require = 1, allow = 1)
    private void bons$ftbchunksMinimapC49HiddenEnd(int cx, int cz, MapDimension dimension, boolean minimapBlur, CallbackInfo ci) {
        MinimapHiddenDefer.loopEnd(minimapTextureId);
    }

    @ModifyExpressionValue(method = "renderHud(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/DeltaTracker;)V", at = @At(value = "FIELD", target = "Ldev/ftb/mods/ftbchunks/client/FTBChunksClientConfig;MINIMAP_PROPORTIONAL:Ldev/ftb/mods/ftblibrary/snbt/config/BooleanValue;", opcode = Opcodes.GETSTATIC), require = 1, allow = 1)
    private BooleanValue bons$ftbchunksMinimapC49HiddenShown(BooleanValue value) {
        MinimapHiddenDefer.visibleFrame(minimapTextureId);
        return value;
    }

    @ModifyReturnValue(method = "getMinimapTextureId()I", at = @At("RETURN"), require = 1, allow = 1)
    private int bons$ftbchunksMinimapC49HiddenReader(int textureId) {
        MinimapHiddenDefer.reader(textureId);
        return textureId;
    }
}
