// Stand-in for Minecraft's FloatTag: only the members this project calls or its mixins name.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag implements Tag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    public float getAsFloat() { return data; }

    @Override
    public byte getId() { return TAG_FLOAT; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeFloat(data); }

    /**
     * Float.compare makes NaN equal itself and 0.0f differ from -0.0f, whereas Minecraft compares
     * with ==.
     */
    @Override
    public boolean equals(Object o) { return o instanceof FloatTag t && Float.compare(t.data, data) == 0; }

    @Override
    public int hashCode() { return Float.hashCode(data); }

    @Override
    public String toString() { return String.valueOf(data); }
}
