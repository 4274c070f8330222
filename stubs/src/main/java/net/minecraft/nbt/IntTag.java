// Stand-in for Minecraft's IntTag: only the members this project calls or its mixins name.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag implements Tag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    /**
     * Always allocates a new tag, whereas Minecraft hands back cached tags for small values.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }

    public int getAsInt() { return data; }

    @Override
    public byte getId() { return TAG_INT; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeInt(data); }

    @Override
    public boolean equals(Object o) { return o instanceof IntTag t && t.data == data; }

    @Override
    public int hashCode() { return Integer.hashCode(data); }

    @Override
    public String toString() { return String.valueOf(data); }
}
