/*
 * Wraps the beginLevelRendering and endLevelRendering calls that Iris's batched entity rendering
 * makes from its own LevelRenderer handlers. A per-renderer NoPackBuffers.Frames object decides
 * whether each call goes ahead. Begin and end consult the same Frames instance, so their answers
 * can depend on each other within a frame. A skipped call means the buffers receive no begin or
 * end at all. Because require and expect are 0, nothing fails when Iris's handlers are absent.
 */
package bons.furious.mixin.oculus_passes;

import bons.furious.patch.oculus_passes.NoPackBuffers;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.irisshaders.batchedentityrendering.impl.RenderBuffersExt;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

// Lets NoPackBuffers.Frames decide whether batched entity rendering's
// beginLevelRendering/endLevelRendering calls go through for a frame.
@Mixin(value = LevelRenderer.class, priority = 1500, remap = false)
public abstract class BatchedNoPackMixin {

    /**
     * One Frames object per LevelRenderer instance, created together with it and shared by both
     * wrappers.
     */
    @Unique
    private final NoPackBuffers.Frames bons$frames = new NoPackBuffers.Frames();

    // @TargetHandler wraps the calls inside the handlers of Iris's own mixin.
    @TargetHandler(mixin = "net.irisshaders.batchedentityrendering.mixin.MixinLevelRenderer",
            name = "batchedentityrendering$beginLevelRender")
    @WrapOperation(method = "@MixinSquared:Handler", require = 0, expect = 0,
            at = @At(value = "INVOKE", target = "Lnet/irisshaders/batchedentityrendering/impl/RenderBuffersExt;beginLevelRendering()V"))
    private void bons$beginBatching(RenderBuffersExt buffers, Operation<Void> original) {
        if (bons$frames.begin()) original.call(buffers);
    }

    @TargetHandler(mixin = "net.irisshaders.batchedentityrendering.mixin.MixinLevelRenderer",
            name = "batchedentityrendering$endLevelRender")
    @WrapOperation(method = "@MixinSquared:Handler", require = 0, expect = 0,
            at = @At(value = "INVOKE", target = "Lnet/irisshaders/batchedentityrendering/impl/RenderBuffersExt;endLevelRendering()V"))
    private void bons$endBatching(RenderBuffersExt buffers, Operation<Void> original) {
        if (bons$frames.end()) original.call(buffers);
    }
}
