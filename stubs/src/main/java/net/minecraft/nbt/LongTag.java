// Stand-in for Minecraft's LongTag: only the members this project calls or its mixins name.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag implements Tag {
    private final long data;

    private LongTag(long data) { this.data = data; }

    public static LongTag valueOf(long data) { return new LongTag(data); }

    public long getAsLong() { return data; }

    @Override
    public byte getId() { return TAG_LONG; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeLong(data); }

    @Override
    public boolean equals(Object o) { return o instanceof LongTag t && t.data == data; }

    @Override
    public int hashCode() { return Long.hashCode(data); }

    /**
     * Prints the bare number, whereas Minecraft's SNBT text adds an L suffix.
     */
    @Override
    public String toString() { return String.valueOf(data); }
}
