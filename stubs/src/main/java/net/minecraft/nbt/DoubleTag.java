// Stand-in for Minecraft's DoubleTag: only the members this project calls or its mixins name.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag implements Tag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    public double getAsDouble() { return data; }

    @Override
    public byte getId() { return TAG_DOUBLE; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeDouble(data); }

    /**
     * Double.compare makes NaN equal itself and 0.0 differ from -0.0, whereas Minecraft compares
     * with ==.
     */
    @Override
    public boolean equals(Object o) { return o instanceof DoubleTag t && Double.compare(t.data, data) == 0; }

    @Override
    public int hashCode() { return Double.hashCode(data); }

    @Override
    public String toString() { return String.valueOf(data); }
}
