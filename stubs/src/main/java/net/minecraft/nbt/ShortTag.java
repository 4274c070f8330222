// Stand-in for Minecraft's ShortTag: only the members this project calls or its mixins name.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ShortTag implements Tag {
    private final short data;

    private ShortTag(short data) { this.data = data; }

    public static ShortTag valueOf(short data) { return new ShortTag(data); }

    public short getAsShort() { return data; }

    @Override
    public byte getId() { return TAG_SHORT; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeShort(data); }

    @Override
    public boolean equals(Object o) { return o instanceof ShortTag t && t.data == data; }

    @Override
    public int hashCode() { return Short.hashCode(data); }

    /**
     * Prints the bare number, whereas Minecraft's SNBT text adds an s suffix.
     */
    @Override
    public String toString() { return String.valueOf(data); }
}
