/*
 * Casting Embeddium's BlockRenderer to this interface reads its occlusion cache through a getter
 * generated when the mixin is applied.
 */
package bons.furious.mixin.embeddium_hidden_blocks;

import org.embeddedt.embeddium.impl.render.chunk.compile.pipeline.BlockOcclusionCache;
import org.embeddedt.embeddium.impl.render.chunk.compile.pipeline.BlockRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to the occlusion cache of Embeddium's block renderer.
 */
@Mixin(value = BlockRenderer.class, remap = false)
public interface BlockRendererOcclusionAccessor {

    /**
     * The field is looked up by the name written here, without mapping.
     */
    @Accessor(value = "occlusionCache", remap = false)
    BlockOcclusionCache bons$occlusionCache();
}
