/*
 * Hooks RegionTexture.writeToUnpackPBO at two points so that UnpackPbo sees both the buffer unit
 * being written and the call that maps the unpack pixel buffer.
 */
package bons.furious.mixin.xaeroworldmap_gpu_c49;

import bons.furious.patch.xaeroworldmap_gpu_c49.UnpackPbo;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.map.pool.buffer.PoolTextureDirectBufferUnit;
import xaero.map.region.texture.RegionTexture;

@Mixin(value = RegionTexture.class, remap = false)
public abstract class WmUnpackPboMixin {

    /**
     * Runs at method entry, so UnpackPbo.source has the buffer unit before the glMapBuffer call
     * below is reached in the same invocation. The PBO index and the retrying flag are not passed
     * on.
     */
    @Inject(
            method = "writeToUnpackPBO(ILxaero/map/pool/buffer/PoolTextureDirectBufferUnit;Z)V",
            at = @At("HEAD")
    )
    private void bons$xaeroworldmapGpuC49UnpackSource(int pboIndex, PoolTextureDirectBufferUnit buffer, boolean retrying, CallbackInfo ci) {
        UnpackPbo.source(buffer);
    }

    /**
     * UnpackPbo.map chooses the ByteBuffer the method writes into. It is handed the original
     * operation, so the real glMapBuffer happens only if map calls it.
     */
    @WrapOperation(
            method = "writeToUnpackPBO(ILxaero/map/pool/buffer/PoolTextureDirectBufferUnit;Z)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lxaero/map/graphics/PixelBuffers;glMapBuffer(II)Ljava/nio/ByteBuffer;"
            )
    )
    private java.nio.ByteBuffer bons$xaeroworldmapGpuC49MapUnpack(int target, int access, Operation<java.nio.ByteBuffer> original) {
        return UnpackPbo.map(target, access, original);
    }
}
