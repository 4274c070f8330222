// Stand-in for Minecraft's TextColor: only the members this project calls or its mixins name.
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;

    private TextColor(int value) { this.value = value; }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF); }

    public int getValue() { return value; }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof TextColor c && c.value == value; }

    @Override
    public int hashCode() { return value; }
}
