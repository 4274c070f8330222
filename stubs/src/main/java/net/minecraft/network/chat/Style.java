// Stand-in for Minecraft's Style: only the members this project calls or its mixins name.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

public class Style {
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");
    public static final Style EMPTY = new Style(null, false, false, false, false, false, null, null, null, null);

    private final TextColor color;
    /**
     * Flags are plain booleans here, so unset and false are the same; Minecraft keeps them as
     * nullable Boolean, so a style can leave a flag unset and inherit it.
     */
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;
    private final boolean strikethrough;
    private final boolean obfuscated;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;
    private final String insertion;
    private final ResourceLocation font;

    private Style(TextColor color, boolean bold, boolean italic, boolean underlined, boolean strikethrough,
                  boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent, String insertion, ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
        this.font = font;
    }

    public Style withColor(int rgb) {
        return new Style(TextColor.fromRgb(rgb), bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    public TextColor getColor() { return color; }

    public boolean isBold() { return bold; }

    public boolean isItalic() { return italic; }

    public boolean isUnderlined() { return underlined; }

    public boolean isStrikethrough() { return strikethrough; }

    public boolean isObfuscated() { return obfuscated; }

    public ClickEvent getClickEvent() { return clickEvent; }

    public HoverEvent getHoverEvent() { return hoverEvent; }

    public String getInsertion() { return insertion; }

    public ResourceLocation getFont() { return font != null ? font : DEFAULT_FONT; }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof Style s && Objects.equals(s.color, color) && s.bold == bold && s.italic == italic
                && s.underlined == underlined && s.strikethrough == strikethrough && s.obfuscated == obfuscated
                && Objects.equals(s.clickEvent, clickEvent) && Objects.equals(s.hoverEvent, hoverEvent)
                && Objects.equals(s.insertion, insertion) && Objects.equals(s.font, font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }
}
