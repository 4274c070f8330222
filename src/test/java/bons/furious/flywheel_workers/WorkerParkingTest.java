/*
 * Checks that a one-worker ParallelTaskExecutor wakes its sleeping worker for a new task without
 * any notifier post while FlywheelParking is enabled, and with exactly one post when it is
 * disabled. The helper swaps in a counting ThreadGroupNotifier by reflection before the worker
 * starts. It then waits until the given sleeper probe reports one, submits a task, and returns the
 * posts seen once that task has run.
 */
package bons.furious.flywheel_workers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.flywheel_workers.FlywheelParking;
import dev.engine_room.flywheel.impl.task.ParallelTaskExecutor;
import dev.engine_room.flywheel.impl.task.ThreadGroupNotifier;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.ToIntFunction;
import org.junit.jupiter.api.Test;

class WorkerParkingTest {
    /** Runs one task on a one-worker executor once the worker sleeps; answers the postNotification calls. */
    private static int posts(ToIntFunction<FlywheelParking.Host> sleepers) throws Exception {
        // One worker, so a single sleeper means the whole pool is idle.
        ParallelTaskExecutor executor = new ParallelTaskExecutor(1);
        AtomicInteger posts = new AtomicInteger();
        // The field is replaced before startWorkers, so posts made through it during the run go
        // through the counting subclass.
        Field notifier = ParallelTaskExecutor.class.getDeclaredField("taskNotifier");
        notifier.setAccessible(true);
        notifier.set(executor, new ThreadGroupNotifier() {
            @Override
            public synchronized void postNotification() {
                posts.incrementAndGet();
                // Passes on to the superclass so waiters are still woken; the override only
                // counts.
                super.postNotification();
            }
        });
        // Casting through Object gets past the static type check; at run time the executor must
        // implement Host or this throws ClassCastException.
        FlywheelParking.Host host = (FlywheelParking.Host) (Object) executor;
        executor.startWorkers();
        try {
            long until = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            while (sleepers.applyAsInt(host) < 1 && System.nanoTime() < until) Thread.onSpinWait();
            CountDownLatch ran = new CountDownLatch(1);
            executor.execute(ran::countDown);
            assertTrue(ran.await(5, TimeUnit.SECONDS));
            return posts.get();
        } finally {
            // Runs even when the await assertion fails, so a failed run leaves no worker thread
            // behind.
            executor.stopWorkers();
        }
    }

    @Test
    void parkedWorkerIsWokenWithoutNotification() throws Exception {
        // With parking on, the armed probe is watched and zero posts are expected; with it off,
        // the monitor-waiter probe is watched and one post is expected.
        assertEquals(0, posts(FlywheelParking::armedForTest));
        FlywheelParking.enabled = false;
        try {
            assertEquals(1, posts(FlywheelParking::monitorWaitersForTest));
        } finally {
            FlywheelParking.enabled = true;
        }
    }
}
