package bons.furious.mixin.vanilla_glyph_fonts;

import bons.furious.patch.vanilla_glyph_fonts.GlyphFontSets;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Memoizes the {@code Font.getFontSet(id)} call made per glyph in
 * {@code Font$StringRenderOutput.accept}: the set last resolved is reused while the same id
 * object comes in again. Under {@link GlyphFontSets#SHADOW} the set is resolved anyway and
 * checked against the memo.
 */
@Mixin(targets = "net.minecraft.client.gui.Font$StringRenderOutput", remap = false)
@SuppressWarnings({"MixinAnnotationTarget", "MixinAnnotationInvalidTarget"})
public abstract class StringRenderOutputFontSetMixin {

    // Compared by identity only: an equal but distinct id object misses the memo, resolves again
    // and replaces it.
    @Unique private ResourceLocation bons$fontId;
    // Null until the first resolve, so the first glyph of an output always goes through the
    // original call.
    @Unique private FontSet bons$fontSet;

    /**
     * @param id       the font id this glyph renders in.
     * @param original the original {@code Font.getFontSet} call.
     * @return the memoized font set for {@code id}, or a freshly resolved one.
     */
    @WrapOperation(method = "accept(ILnet/minecraft/network/chat/Style;I)Z",
                   at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/Font;" +
                                                       "getFontSet(Lnet/minecraft/resources/ResourceLocation;" +
                                                       ")Lnet/minecraft/client/gui/font/FontSet;"),
                   require = 0)
    private FontSet bons$glyphFontSet(Font self, ResourceLocation id,
                                      Operation<FontSet> original) {
        // With the memo off every glyph resolves through the original call, and both fields keep
        // their old values.
        if (!GlyphFontSets.memo()) return original.call(self, id);
        FontSet last = bons$fontSet;
        // identity comparison: the memo holds only for the very same id object
        if (last != null && id == bons$fontId) {
            // Under shadow the memo is never returned as is. The fresh set is verified against it
            // and then replaces it, so the next check compares against the latest resolve.
            if (!GlyphFontSets.SHADOW) return last;
            FontSet fresh = original.call(self, id);
            GlyphFontSets.verify(last, fresh, id);
            bons$fontSet = fresh;
            return fresh;
        }
        FontSet resolved = original.call(self, id);
        bons$fontId = id;
        bons$fontSet = resolved;
        return resolved;
    }
}
