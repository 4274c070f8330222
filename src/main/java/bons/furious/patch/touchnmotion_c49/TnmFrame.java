package bons.furious.patch.touchnmotion_c49;

/**
 * Touch'n Motion - "One pose probe per frame".
 *
 * <p>The switch: {@link TnmProbe} and {@link TnmMemo} only act while a frame is open on the
 * thread that opened it.
 */
public final class TnmFrame {
    /**
     * Frame sequence, bumped on every open and close; the caches compare against it to tell
     * frames apart.
     */
    static int frame;

    /** The thread that opened the current frame. */
    static Thread thread;

    /** Together with {@link #thread}: open on this thread alone. The scope of every cache here. */
    public static boolean open;

    /** Lets the floor probes resolve blocks through {@link TnmMemo}. */
    public static boolean memoArmed;

    private TnmFrame() {}

    /**
     * Starts a frame on the current thread.
     */
    public static void open() {
        // Bumping on open as well as close means a stamp taken in any earlier frame never matches,
        // even if open runs twice without a close.
        ++frame;
        thread = Thread.currentThread();
        open = true;
    }

    /**
     * Ends the frame and drops what the probe and the memo hold.
     */
    public static void close() {
        // Bumping on close makes everything stamped during the frame stale once it ends.
        ++frame;
        open = false;
        TnmProbe.release();
        TnmMemo.release();
    }

    /**
     * Arms the block memo for the floor probes.
     */
    public static void armMemo() {
        // Stays set once armed. Close does not clear it.
        memoArmed = true;
    }

    /**
     * True while a frame is open on the thread that opened it.
     */
    static boolean here() {
        // Other threads see no frame, because the probe and memo state are plain statics without
        // locking.
        return open && Thread.currentThread() == thread;
    }
}
