/*
 * Checks that NetworkAggregator.registerS2CType synchronizes on ReceiverLock.LOCK. While the test
 * thread holds the lock, a second thread that registers must block. With ReceiverLock.enabled
 * false, registration must finish even though the lock is still held.
 */
package bons.furious.architectury_mop49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import bons.furious.patch.architectury_mop49.ReceiverLock;
import dev.architectury.impl.NetworkAggregator;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class ReceiverLockTest {
    private static Thread register() {
        // Always registers the same test id, on a freshly started thread.
        Thread t = new Thread(() -> NetworkAggregator.registerS2CType(ResourceLocation.fromNamespaceAndPath("architectury_mop49_test", "ping"), List.of()));
        t.start();
        return t;
    }

    @Test
    void registrationWaitsForTheSharedLock() throws Exception {
        // Registers once on the test thread so that first-call work is done before the lock is
        // taken.
        NetworkAggregator.registerS2CType(ResourceLocation.fromNamespaceAndPath("architectury_mop49_test", "warm"), List.of());
        Thread t;
        synchronized (ReceiverLock.LOCK) {
            t = register();
            while (t.isAlive() && t.getState() != Thread.State.BLOCKED) Thread.onSpinWait();
            assertEquals(Thread.State.BLOCKED, t.getState());
        }
        // The join comes after the synchronized block, so the blocked thread can take the lock and
        // finish.
        t.join();

        ReceiverLock.enabled = false;
        try {
            synchronized (ReceiverLock.LOCK) {
                t = register();
                // Waits up to 10 seconds while still holding the lock; the thread must have
                // finished without it.
                t.join(10_000);
                assertFalse(t.isAlive());
            }
        } finally {
            ReceiverLock.enabled = true;
        }
    }
}
