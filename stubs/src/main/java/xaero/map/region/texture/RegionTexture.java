// Stand-in for the targeted mod's RegionTexture: only the members this project calls or its mixins name.
package xaero.map.region.texture;

import xaero.map.misc.ConsistentBitArray;
import xaero.map.pool.buffer.PoolTextureDirectBufferUnit;

public class RegionTexture {
    protected ConsistentBitArray heightValues;
    protected ConsistentBitArray topHeightValues;

    public void putHeight(int index, int height) {
    }

    public void putTopHeight(int index, int height) {
    }

    public void writeToUnpackPBO(int pboIndex, PoolTextureDirectBufferUnit buffer, boolean retrying) {
    }
}
