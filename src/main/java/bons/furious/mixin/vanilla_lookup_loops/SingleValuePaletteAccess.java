/*
 * Gives read access to the one entry a SingleValuePalette holds, through a getter generated on the
 * palette class.
 */
package bons.furious.mixin.vanilla_lookup_loops;

import net.minecraft.world.level.chunk.SingleValuePalette;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for the value held by a {@link SingleValuePalette}.
 */
@SuppressWarnings({"MixinAnnotationTarget", "MixinAnnotationInvalidTarget"})
@Mixin(value = SingleValuePalette.class, remap = false)
public interface SingleValuePaletteAccess {

    // Typed as Object because the palette is generic; callers cast to the entry type they expect.
    @Accessor(value = "value", remap = false)
    Object bons$value();
}
