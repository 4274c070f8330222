// Stand-in for the targeted mod's ConsistentBitArray: only the members this project calls or its mixins name.
package xaero.map.misc;

public class ConsistentBitArray {
    private final int bits;
    private final int perLong;
    private long[] data;

    public ConsistentBitArray(int bits, int size) {
        this(bits, size, new long[(size + 64 / bits - 1) / (64 / bits)]);
    }

    public ConsistentBitArray(int bits, int size, long[] data) {
        this.bits = bits;
        this.perLong = 64 / bits;
        this.data = data;
    }

    public int get(int index) {
        return (int) (data[index / perLong] >>> (index % perLong * bits) & ((1L << bits) - 1));
    }

    public void set(int index, int value) {
        int shift = index % perLong * bits;
        long mask = ((1L << bits) - 1) << shift;
        data[index / perLong] = data[index / perLong] & ~mask | ((long) value << shift) & mask;
    }

    public long[] getData() {
        return data;
    }

    public void setData(long[] data) {
        this.data = data;
    }
}
