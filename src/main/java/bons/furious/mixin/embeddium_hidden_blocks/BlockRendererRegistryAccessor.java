package bons.furious.mixin.embeddium_hidden_blocks;

import java.util.List;

import org.embeddedt.embeddium.api.BlockRendererRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to the custom block renderer sources registered with Embeddium.
 */
@Mixin(value = BlockRendererRegistry.class, remap = false)
public interface BlockRendererRegistryAccessor {

    @Accessor(value = "renderPopulators", remap = false)
    List<?> bons$renderPopulators();
}
