package bons.furious.patch.alltheleaks_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.uncandango.alltheleaks.mixin.Trackable;

import java.lang.ref.WeakReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Independent, flag-gated adjustments to AllTheLeaks' bookkeeping: spreading the
 * hash of dead weak references, skipping the crash report's forced collection,
 * and moving the world-close collection to a background thread.
 */
public final class AtlLean {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean hashSpread = flag("alltheleaksDeadRefHashSpread");
    public static volatile boolean crashGcSkip = flag("alltheleaksCrashReportGcSkip");
    public static volatile boolean closeGcBackground = flag("alltheleaksWorldCloseGcBackground");

    /**
     * The background collection's thread, published each time one is started.
     */
    public static volatile Thread lastCloseThread;

    private static volatile boolean crashAnnounced, closeAnnounced;

    private static final java.lang.ThreadLocal<Boolean> DEFERRED = new java.lang.ThreadLocal<>();

    private AtlLean() {
    }

    /**
     * A missing property reads as "true", so every flag defaults to on; only "false", in any case,
     * turns one off.
     */
    private static boolean flag(String camel) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + camel, "true"));
    }

    /**
     * For an entry with a zero hash whose referent has been collected, returns the
     * identity hash of the weak reference itself instead. Any other entry keeps
     * its own hash untouched.
     */
    public static int spreadDead(int hash, WeakReference<?> ref) {
        // Only a zero hash is replaced, and only once the referent is gone, so live entries and
        // nonzero hashes are unaffected; a null reference also keeps its hash.
        if (hash == 0 && hashSpread && ref != null && ref.get() == null) {
            return System.identityHashCode(ref);
        }
        return hash;
    }

    /**
     * Crash reports used to force a full garbage collection. With the flag on,
     * the wrapped call is skipped and {@code false} is returned instead.
     */
    public static boolean crashReportGc(Operation<Boolean> original) {
        // With the flag off, the original collection runs and its own result is returned.
        if (!crashGcSkip) return original.call();
        if (!crashAnnounced) {
            crashAnnounced = true;
            LOGGER.info("Bons and Furious: alltheleaks_crash_report_gc_skip applies (crash reports no longer force a full garbage collection)");
        }
        return false;
    }

    /**
     * Runs the world-close collection, followed by clearing null references, on a
     * throwaway daemon thread, and marks the current thread so that the matching
     * {@link #worldCloseClear} call for this report is skipped.
     */
    public static boolean worldCloseGc(Operation<Boolean> original) {
        if (!closeGcBackground) return original.call();
        Thread t = new Thread(() -> {
            try {
                original.call();
                // Clearing follows the collection on the same thread, so it sees the references
                // that collection cleared.
                Trackable.clearNullReferences();
            } catch (Throwable e) {
                LOGGER.warn("Bons and Furious: alltheleaks_world_close_gc_background: the background collection failed ({})", e.toString());
            }
        }, "Bons and Furious AllTheLeaks world-close GC");
        // Daemon, so a collection still running cannot keep the JVM from exiting.
        t.setDaemon(true);
        // The background thread clears null references itself, so the caller's
        // own clearing for this report is skipped.
        DEFERRED.set(Boolean.TRUE);
        // Published before start, so a reader of the newest thread may find it not yet started.
        lastCloseThread = t;
        t.start();
        if (!closeAnnounced) {
            closeAnnounced = true;
            LOGGER.info("Bons and Furious: alltheleaks_world_close_gc_background applies (the world-close garbage collection runs in the background)");
        }
        // Returns true at once, without waiting for the background collection.
        return true;
    }

    /**
     * The companion to {@link #worldCloseGc}: when that deferred the collection to
     * a background thread on this thread, skip the wrapped clearing once;
     * otherwise run it.
     */
    public static void worldCloseClear(Operation<Void> original) {
        if (DEFERRED.get() == Boolean.TRUE) {
            // Removed on first use so later clears on this thread run normally; a clear on another
            // thread never sees the mark.
            DEFERRED.remove();
            return;
        }
        original.call();
    }
}
