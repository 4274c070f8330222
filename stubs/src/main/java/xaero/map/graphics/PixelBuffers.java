// Stand-in for the targeted mod's PixelBuffers: only the members this project calls or its mixins name.
package xaero.map.graphics;

import java.nio.ByteBuffer;

public class PixelBuffers {
    public static ByteBuffer glMapBuffer(int target, int access) {
        return null;
    }
}
