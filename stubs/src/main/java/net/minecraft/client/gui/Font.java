// Stand-in for Minecraft's Font: only the members this project calls or its mixins name.
package net.minecraft.client.gui;

import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;

public class Font {
    FontSet getFontSet(ResourceLocation id) {
        return null;
    }

    class StringRenderOutput {
    }
}
