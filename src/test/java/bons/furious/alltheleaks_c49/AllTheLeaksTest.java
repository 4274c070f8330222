/*
 * Checks three AtlLean switches through CommonEvents and Trackable: the crash-report line on
 * whether an explicit GC ran, which thread clears tracked references when the server stops, and
 * how Trackable.STRATEGY hashes a dead weak reference. Each test first reads the behaviour with
 * the flag at its default, then sets the flag false and restores it to true in a finally block.
 * The tests therefore rely on every flag defaulting to true and on no other test leaving it
 * changed.
 */
package bons.furious.alltheleaks_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.alltheleaks_c49.AtlLean;
import dev.uncandango.alltheleaks.events.CommonEvents;
import dev.uncandango.alltheleaks.mixin.Trackable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.Test;

class AllTheLeaksTest {
    @Test
    void crashReportRunsNoGc() {
        // With crashGcSkip at its default, the report says no explicit GC ran.
        assertEquals("Explicit GC run: false", CommonEvents.generateReportForCrashReport());
        AtlLean.crashGcSkip = false;
        try {
            assertEquals("Explicit GC run: true", CommonEvents.generateReportForCrashReport());
        } finally {
            // Restoring in finally keeps the shared static flag at its default for later tests,
            // even when the assertion fails.
            AtlLean.crashGcSkip = true;
        }
    }

    /** A dead reference that records the threads that clear it. */
    private static List<Thread> trackDead() {
        // A concurrent list is used because get() may be called on a background thread while the
        // test thread polls the list.
        List<Thread> clearedBy = new CopyOnWriteArrayList<>();
        // The referent is null, so the reference is dead from the start, and each call to get()
        // records the calling thread.
        Trackable.REFERENCES.add(new WeakReference<Object>(null) {
            @Override
            public Object get() {
                clearedBy.add(Thread.currentThread());
                return null;
            }
        });
        return clearedBy;
    }

    @Test
    void serverStopClearsInTheBackground() throws Exception {
        List<Thread> clearedBy = trackDead();
        CommonEvents.onClosedServer(new ServerStoppedEvent(null));
        // Polls at most 1000 times with 10 ms sleeps, about 10 seconds, and stops as soon as one
        // thread has been recorded.
        for (int i = 0; i < 1000 && clearedBy.isEmpty(); i++) Thread.sleep(10);
        assertEquals(1, clearedBy.size());
        // The clearing ran exactly once, off the test thread, on a daemon thread.
        assertNotEquals(Thread.currentThread(), clearedBy.get(0));
        assertTrue(clearedBy.get(0).isDaemon());

        AtlLean.closeGcBackground = false;
        try {
            clearedBy = trackDead();
            CommonEvents.onClosedServer(new ServerStoppedEvent(null));
            // With closeGcBackground off, the clearing finishes on the caller before
            // onClosedServer returns, so no polling is needed.
            assertEquals(List.of(Thread.currentThread()), clearedBy);
        } finally {
            AtlLean.closeGcBackground = true;
        }
    }

    @Test
    void deadReferencesSpreadTheirHash() {
        WeakReference<Object> dead = new WeakReference<>(null);
        // With hashSpread on, a dead reference hashes to its identity hash; with it off, the same
        // reference hashes to 0.
        assertEquals(System.identityHashCode(dead), Trackable.STRATEGY.hashCode(dead));
        AtlLean.hashSpread = false;
        try {
            assertEquals(0, Trackable.STRATEGY.hashCode(dead));
        } finally {
            AtlLean.hashSpread = true;
        }
    }
}
