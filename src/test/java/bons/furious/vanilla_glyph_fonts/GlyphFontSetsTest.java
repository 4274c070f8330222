/*
 * Checks that drawing one string through Font.StringRenderOutput fetches its font set once for the
 * whole string, not once per character, while GlyphFontSets.enabled is set. The font's lookup
 * function counts its calls in lookups.
 */
package bons.furious.vanilla_glyph_fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.vanilla_glyph_fonts.GlyphFontSets;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.network.chat.Style;
import org.junit.jupiter.api.Test;

class GlyphFontSetsTest {
    int lookups;

    void draw(Font font, String text) {
        Font.StringRenderOutput output = font.new StringRenderOutput();
        // Each character goes through its own accept call, which is where a per-character lookup
        // would happen.
        for (int i = 0; i < text.length(); i++) output.accept(i, Style.EMPTY, text.charAt(i));
    }

    @Test
    void oneStringLooksItsFontSetUpOnce() {
        FontSet set = new FontSet();
        Font font = new Font(id -> { lookups++; return set; }, false);
        draw(font, "abc");
        assertEquals(1, lookups);

        GlyphFontSets.enabled = false;
        try {
            draw(font, "abc");
        } finally {
            GlyphFontSets.enabled = true;
        }
        // With the flag off, each of the three characters looks the set up, taking the count from
        // 1 to 4.
        assertEquals(4, lookups);
    }
}
