// Stand-in for Minecraft's Font: only the members this project calls or its mixins name.
package net.minecraft.client.gui;

import java.util.function.Function;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

public class Font {
    private final Function<ResourceLocation, FontSet> fonts;

    public Font(Function<ResourceLocation, FontSet> fonts, boolean filterFishyGlyphs) {
        this.fonts = fonts;
    }

    FontSet getFontSet(ResourceLocation id) {
        return fonts.apply(id);
    }

    public class StringRenderOutput {
        public boolean accept(int index, Style style, int codepoint) {
            // Looks up the font set but draws nothing, whereas Minecraft goes on to fetch the
            // glyph and queue it for rendering.
            FontSet fontSet = getFontSet(style.getFont());
            return true;
        }
    }
}
