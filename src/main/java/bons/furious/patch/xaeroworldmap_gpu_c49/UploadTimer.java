package bons.furious.patch.xaeroworldmap_gpu_c49;

import java.nio.IntBuffer;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GLCapabilities;

import xaero.map.graphics.TextureUploadBenchmark;

/**
 * Backs xaeroworldmap_upload_benchmark_async: World Map's first tile uploads are timed with a pair
 * of GPU timestamp queries instead of glFinish. Finished pairs are read back by {@link #poll} and
 * replayed into their benchmark. If the needed query functions are missing, active() stays false.
 */
public final class UploadTimer {

    /** Timing windows closed this session. */
    public static long timed;
    /** Samples posted to their benchmark. */
    public static long replayed;
    /** Samples thrown away because their benchmark was already finished. */
    public static long dropped;
    public static long finishes;

    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.xaeroworldmapUploadBenchmarkAsync", "true"));

    /** 0 unknown, 1 usable, 2 unusable; checked once. */
    private static int usable;
    private static boolean announced;

    /** True while a measured time is posted to its benchmark; replayNanos holds that time. */
    private static boolean replaying;
    private static int replayNanos;

    private static final int GL_QUERY_RESULT_AVAILABLE = 0x8867;
    private static final int GL_QUERY_RESULT = 0x8866;
    private static final int GL_TIMESTAMP = 0x8E28;

    /** Start query of the open timing window; 0 when none is open. */
    private static int startQuery;
    /**
     * The pool of unused query names starts empty, so the first query() generates a batch of 64.
     */
    private static int[] free = new int[0];
    private static int freeCount;
    /**
     * pendStart, pendEnd, pendType and pendBench form one ring buffer and always share an index
     * and a length. head is the oldest entry and size is the number pending.
     */
    private static int[] pendStart = new int[64];
    private static int[] pendEnd = new int[64];
    private static int[] pendType = new int[64];
    /** The benchmark receiving each sample. */
    private static TextureUploadBenchmark[] pendBench = new TextureUploadBenchmark[64];
    private static int head;
    private static int size;
    /**
     * After clear the buffer has 64 free slots, so each glGenQueries call makes exactly 64 names.
     */
    private static final IntBuffer GEN = BufferUtils.createIntBuffer(64);

    private UploadTimer() {}

    public static boolean active() {
        if (!enabled) return false;
        if (usable == 0) {
            boolean ok;
            try {
                GLCapabilities caps = GL.getCapabilities();
                ok = caps.glQueryCounter != 0L && caps.glGetQueryObjecti64v != 0L
                        && caps.glGetQueryObjectiv != 0L && caps.glGenQueries != 0L;
            } catch (RuntimeException e) {
                ok = false;
            }
            usable = ok ? 1 : 2;
        }
        return usable == 1;
    }

    public static boolean replaying() {
        return replaying;
    }

    public static int replayNanos() {
        return replayNanos;
    }

    private static int query() {
        if (freeCount == 0) {
            GEN.clear();
            GL15.glGenQueries(GEN);
            if (free.length < 64) free = new int[64];
            for (int i = 0; i < 64; i++) free[freeCount++] = GEN.get(i);
        }
        return free[--freeCount];
    }

    private static void recycle(int q) {
        // The pool doubles when full, so recycling never overflows it.
        if (freeCount == free.length) free = Arrays.copyOf(free, free.length * 2);
        free[freeCount++] = q;
    }

    /** Opens a timing window with a GPU timestamp. */
    public static void start() {
        startQuery = query();
        GL33.glQueryCounter(startQuery, GL_TIMESTAMP);
    }

    public static void end(TextureUploadBenchmark bench, int type) {
        // Query names from glGenQueries are non-zero, so 0 means no window is open and end does
        // nothing.
        if (startQuery == 0) return;
        int endQuery = query();
        GL33.glQueryCounter(endQuery, GL_TIMESTAMP);
        if (size == pendEnd.length) grow();
        // The slot index wraps around the ring. For example, head 60, size 10 and length 64 give
        // slot 6.
        int at = (head + size) % pendEnd.length;
        pendStart[at] = startQuery;
        pendEnd[at] = endQuery;
        pendType[at] = type;
        pendBench[at] = bench;
        size++;
        startQuery = 0;
        timed++;
        if (!announced) announce();
    }

    private static void grow() {
        int n = pendEnd.length;
        int[] s = new int[n * 2], e = new int[n * 2], t = new int[n * 2];
        TextureUploadBenchmark[] b = new TextureUploadBenchmark[n * 2];
        // Entries are copied oldest first from index 0, which is why head is reset to 0.
        for (int i = 0; i < size; i++) {
            int from = (head + i) % n;
            s[i] = pendStart[from];
            e[i] = pendEnd[from];
            t[i] = pendType[from];
            b[i] = pendBench[from];
        }
        pendStart = s;
        pendEnd = e;
        pendType = t;
        pendBench = b;
        head = 0;
    }

    /** Reads back every batch whose result is available and replays it into its benchmark. */
    public static void poll() {
        while (size > 0) {
            int at = head;
            // Pairs are read oldest first and the loop stops at the first unfinished one, so
            // samples reach their benchmarks in the order they were timed.
            if (GL15.glGetQueryObjecti(pendEnd[at], GL_QUERY_RESULT_AVAILABLE) == 0) return;
            long ns = GL33.glGetQueryObjecti64(pendEnd[at], GL_QUERY_RESULT)
                    - GL33.glGetQueryObjecti64(pendStart[at], GL_QUERY_RESULT);
            TextureUploadBenchmark bench = pendBench[at];
            int type = pendType[at];
            // The names are recycled and the slot is freed before post runs, so an exception from
            // post still leaves the ring consistent.
            recycle(pendStart[at]);
            recycle(pendEnd[at]);
            pendBench[at] = null;
            head = (head + 1) % pendEnd.length;
            size--;
            if (bench.isFinished(type)) {
                // The benchmark no longer takes samples of this type.
                dropped++;
                continue;
            }
            // Clamped between 0 and Integer.MAX_VALUE.
            replayNanos = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, ns));
            // While post runs, replaying() is true so readers take replayNanos. finally clears the
            // flag even if post throws.
            replaying = true;
            try {
                bench.post(type);
            } finally {
                replaying = false;
            }
            replayed++;
        }
    }

    private static void announce() {
        announced = true;
        LogManager.getLogger("Bons and Furious").info("Bons and Furious: xaeroworldmap_upload_benchmark_async applies (World Map times its first tile uploads with GPU timestamp queries instead of glFinish)");
    }
}
