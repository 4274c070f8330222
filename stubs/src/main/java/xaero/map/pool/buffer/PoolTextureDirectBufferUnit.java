// Stand-in for the targeted mod's PoolTextureDirectBufferUnit: only the members this project calls or its mixins name.
package xaero.map.pool.buffer;

import java.nio.ByteBuffer;

public class PoolTextureDirectBufferUnit {
    private ByteBuffer directBuffer;

    public ByteBuffer getDirectBuffer() {
        return directBuffer;
    }
}
