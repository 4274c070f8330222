// Stand-in for the targeted mod's ConsistentBitArray: only the members this project calls or its mixins name.
package xaero.map.misc;

public class ConsistentBitArray {
    private final int bits;
    private final int size;
    private long[] data;

    public ConsistentBitArray(int bits, int size) {
        this(bits, size, new long[(size + 64 / bits - 1) / (64 / bits)]);
    }

    public ConsistentBitArray(int bits, int size, long[] data) {
        this.bits = bits;
        this.size = size;
        this.data = data;
    }

    public long[] getData() {
        return data;
    }

    public void setData(long[] data) {
        this.data = data;
    }
}
