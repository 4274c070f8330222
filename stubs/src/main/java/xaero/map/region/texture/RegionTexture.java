// Stand-in for the targeted mod's RegionTexture: only the members this project calls or its mixins name.
package xaero.map.region.texture;

import xaero.map.graphics.PixelBuffers;
import xaero.map.misc.ConsistentBitArray;
import xaero.map.pool.buffer.PoolTextureDirectBufferUnit;

public class RegionTexture {
    protected ConsistentBitArray heightValues;
    protected ConsistentBitArray topHeightValues;

    public RegionTexture() {
        this.heightValues = new ConsistentBitArray(13, 4096);
        this.topHeightValues = new ConsistentBitArray(13, 4096);
    }

    public void putHeight(int index, int height) {
        this.heightValues.set(index, height);
    }

    public void putTopHeight(int index, int height) {
        this.topHeightValues.set(index, height);
    }

    // The tables are read through a scratch table; caches of version 0 keep the top heights there.
    public void readCacheData(int version, long[] heights, long[] topHeights) {
        ConsistentBitArray scratch = new ConsistentBitArray(13, 4096);
        scratch.setData(heights);
        this.heightValues.setData(scratch.getData());
        scratch.setData(topHeights);
        if (version == 0) this.topHeightValues.setData(scratch.getData());
        else this.topHeightValues.setData(topHeights);
    }

    public void writeToUnpackPBO(int pboIndex, PoolTextureDirectBufferUnit buffer, boolean retrying) {
        PixelBuffers.glMapBuffer(35052, 35001);
    }
}
