package bons.furious.patch.xaeroworldmap_gpu_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GLCapabilities;

import xaero.map.pool.buffer.PoolTextureDirectBufferUnit;

/**
 * Backs xaeroworldmap_unpack_pbo_orphan: a write-only map of the pixel unpack buffer for a
 * 16 KiB World Map tile buffer is replaced by a range map that invalidates the whole buffer.
 * The tile buffer is announced through {@link #source} right before the map call.
 */
public final class UnpackPbo {

    /** Maps done as invalidating range maps. */
    public static long ranged;
    /** Maps left to the original call. */
    public static long shipped;

    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.xaeroworldmapUnpackPboOrphan", "true"));

    private static final int GL_PIXEL_UNPACK_BUFFER = 0x88EC;
    private static final int GL_WRITE_ONLY = 0x88B9;
    /**
     * 64 × 64 pixels × 4 bytes = 16384 bytes, the 16 KiB tile size.
     */
    private static final int TILE_BUFFER_SIZE = 64 * 64 * 4;

    /** 0 unknown, 1 usable, 2 unusable; checked once. */
    private static int usable;
    private static boolean announced;
    /** Tile buffer for the next map call; cleared by that call. */
    private static PoolTextureDirectBufferUnit source;

    private UnpackPbo() {}

    private static boolean usable() {
        if (usable == 0) {
            boolean ok;
            try {
                GLCapabilities caps = GL.getCapabilities();
                // A zero entry point means glMapBufferRange is missing. The result is cached and
                // never checked again.
                ok = caps.glMapBufferRange != 0L;
            } catch (RuntimeException e) {
                // For example, no current GL context. The patch then stays off for the session.
                ok = false;
            }
            usable = ok ? 1 : 2;
        }
        return usable == 1;
    }

    public static void source(PoolTextureDirectBufferUnit buffer) {
        source = buffer;
    }

    /**
     * Wraps the buffer map call. A write-only map of the unpack buffer with a 16 KiB tile buffer
     * as source is done as an invalidating write range map; everything else goes to the original.
     */
    public static ByteBuffer map(int target, int access, Operation<ByteBuffer> original) {
        PoolTextureDirectBufferUnit buffer = source;
        // source is cleared before any test, so a tile buffer announced for one call never applies
        // to a later one, even when this call goes to the original.
        source = null;
        if (enabled && target == GL_PIXEL_UNPACK_BUFFER && access == GL_WRITE_ONLY && buffer != null) {
            ByteBuffer src = buffer.getDirectBuffer();
            if (src != null && src.remaining() == TILE_BUFFER_SIZE && usable()) {
                ranged++;
                if (!announced) announce();
                // The range always covers the whole 16384-byte buffer from offset 0, so
                // invalidating it drops all old contents.
                return GL30.glMapBufferRange(GL_PIXEL_UNPACK_BUFFER, 0L, TILE_BUFFER_SIZE, GL30.GL_MAP_WRITE_BIT | GL30.GL_MAP_INVALIDATE_BUFFER_BIT);
            }
        }
        // This counts every call not done as a range map, including calls for other targets or
        // access modes.
        shipped++;
        return original.call(target, access);
    }

    private static void announce() {
        announced = true;
        LogManager.getLogger("Bons and Furious").info("Bons and Furious: xaeroworldmap_unpack_pbo_orphan applies (World Map tile buffers are mapped with an invalidating range map)");
    }
}
