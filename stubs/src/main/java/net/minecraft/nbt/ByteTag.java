// Stand-in for Minecraft's ByteTag: only the members this project calls or its mixins name.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * valueOf allocates per call, and toString drops the game's b suffix.
 */
public final class ByteTag implements Tag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    public byte getAsByte() { return data; }

    @Override
    public byte getId() { return TAG_BYTE; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeByte(data); }

    @Override
    public boolean equals(Object o) { return o instanceof ByteTag t && t.data == data; }

    @Override
    public int hashCode() { return Byte.hashCode(data); }

    @Override
    public String toString() { return String.valueOf(data); }
}
