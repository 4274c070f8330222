package bons.furious.mixin.oculus;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.compat.dh.DHCompat;
import net.irisshaders.iris.compat.dh.DHCompatInternal;
import net.irisshaders.iris.compat.dh.LodRendererEvents;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

/**
 * Rewrites `LodRendererEvents.getInstance()` to pull the DH pipeline state
 * directly from Oculus' `WorldRenderingPipeline`, with early-outs for the
 * cases where there is no pipeline or no DH compat.
 */
@Mixin(value = LodRendererEvents.class, remap = false)
public abstract class DhInstanceLookupMixin {

    /**
     * @reason Early-out when there's no Oculus pipeline or no DH compat;
     *         otherwise null-tolerant instance lookup, falling back to
     *         SHADERLESS.
     */
    @Overwrite
    private static DHCompatInternal getInstance() {
        // Each missing link (no pipeline, no DH compat, no instance) returns SHADERLESS instead of
        // letting a null reach callers.
        WorldRenderingPipeline pipelineBase =
            Iris.getPipelineManager().getPipelineNullable();
        if (pipelineBase == null) {
            return DHCompatInternal.SHADERLESS;
        }
        DHCompat compat = pipelineBase.getDHCompat();
        if (compat == null) {
            return DHCompatInternal.SHADERLESS;
        }
        // getInstance returns Object, so the cast is required; a non-null instance of another type
        // would throw ClassCastException here.
        Object instance = compat.getInstance();
        return instance == null
            ? DHCompatInternal.SHADERLESS
            : (DHCompatInternal) instance;
    }
}
