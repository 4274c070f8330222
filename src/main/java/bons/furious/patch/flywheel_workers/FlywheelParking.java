package bons.furious.patch.flywheel_workers;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.concurrent.locks.LockSupport;

import org.slf4j.Logger;

/**
 * Lets Flywheel's worker threads sleep with park/unpark instead of a monitor wait: a worker
 * arms its slot before it sleeps, and a new task unparks one armed worker. Workers without a
 * usable slot, and all workers while the switch is off, keep the shipped monitor wait.
 * Reached from mixins on the executor through {@link Host}.
 *
 * <p>Every park is bounded by {@link #SAFETY_NANOS}, so a missed wake costs at most that long.
 */
public final class FlywheelParking {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Global off switch. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.flywheelWorkerParking", "true"));

    /** Shadow mode: counts parks, wakes and safety-timeout checks, and logs a worker that slept
     *  through a queued task until the safety timeout.
     *  {@code -Dbons_and_furious.flywheelWorkerParking.shadow=true}. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.flywheelWorkerParking.shadow");
    /**
     * Shadow counters are only raised while SHADOW is set. WAKES counts only the unparks done by
     * wakeOne, not those done by wakeAll.
     */
    public static final java.util.concurrent.atomic.AtomicLong SHADOW_CHECKS = new java.util.concurrent.atomic.AtomicLong();
    public static final java.util.concurrent.atomic.AtomicLong SHADOW_MISMATCHES = new java.util.concurrent.atomic.AtomicLong();
    public static final java.util.concurrent.atomic.AtomicLong PARKS = new java.util.concurrent.atomic.AtomicLong();
    public static final java.util.concurrent.atomic.AtomicLong WAKES = new java.util.concurrent.atomic.AtomicLong();
    /** Upper bound of one park. */
    public static final long SAFETY_NANOS = 100_000_000L;

    /** Once-flag for the ready log. */
    private static volatile boolean announced;
    /** Time of the last notify, recorded in shadow mode only. */
    private static volatile long lastNotifyNanos;

    private FlywheelParking() {
    }

    /**
     * Per-executor state: the monitor-waiter count plus the lazily created slot pool.
     */
    public static final class Idle {
        private final java.util.concurrent.atomic.AtomicReference<Slots> slots =
                new java.util.concurrent.atomic.AtomicReference<>();
        /**
         * Slot indices are handed out from 0 upward. A worker whose index is not below the pool
         * size, or is negative after int overflow, takes the monitor wait in park.
         */
        private final java.util.concurrent.atomic.AtomicInteger nextSlot =
                new java.util.concurrent.atomic.AtomicInteger();
        /** Workers currently in the shipped monitor wait: while there are any, a new task still
         *  calls the shipped {@code notify}. */
        final java.util.concurrent.atomic.AtomicInteger monitorWaiters =
                new java.util.concurrent.atomic.AtomicInteger();

        Slots slots(int threadCount) {
            Slots s = slots.get();
            if (s == null) {
                // Created lazily; a thread that loses the CAS adopts the winner's pool.
                slots.compareAndSet(null, new Slots(Math.max(1, threadCount)));
                // Re-read after the CAS so the winner and the loser return the same pool. Math.max
                // keeps at least one slot when the thread count is zero or negative.
                s = slots.get();
            }
            return s;
        }

        public int assignSlot() {
            return nextSlot.getAndIncrement();
        }
    }

    /** One slot per worker: a slot is armed by its parking worker and disarmed by whoever wins
     *  the CAS on its flag. */
    static final class Slots {
        final Thread[] threads;
        final java.util.concurrent.atomic.AtomicIntegerArray armed;
        /**
         * Number of flags at 1. park raises it after arming and before its queue re-check. Only
         * the winner of the 1-to-0 CAS lowers it, so each arm is counted down once.
         */
        final java.util.concurrent.atomic.AtomicInteger armedCount = new java.util.concurrent.atomic.AtomicInteger();

        Slots(int n) {
            this.threads = new Thread[n];
            this.armed = new java.util.concurrent.atomic.AtomicIntegerArray(n);
        }
    }

    /** The four accessors the executor mixin provides. */
    public interface Host {
        Idle bons$idle();
        java.util.Deque<Runnable> bons$taskQueue();
        java.util.concurrent.atomic.AtomicBoolean bons$running();
        int bons$threadCount();
    }

    // --- lifecycle plumbing --------------------------------------------------------------------

    /**
     * {@code addTask} → {@code notify}. While enabled, wake one armed worker and call the shipped
     * {@code notify} only if a worker waits on the monitor; while disabled, call the shipped
     * {@code notify} and wake every worker still armed.
     */
    public static void notifyWorkers(Host host, Object mutex, Operation<Void> original) {
        if (SHADOW) lastNotifyNanos = System.nanoTime();
        Idle idle = host.bons$idle();
        if (enabled) {
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: flywheel_worker_parking applies (Flywheel's workers sleep with park/unpark; a new task wakes one of them)");
            }
            wakeOne(idle);
            // Workers in the shipped monitor wait still need the shipped notify.
            if (idle.monitorWaiters.get() > 0) original.call(mutex);
        } else {
            original.call(mutex);
            // Workers that armed before the switch went off still get woken.
            Slots s = idle.slots.get();
            if (s != null && s.armedCount.get() > 0) wakeAll(idle);
        }
    }

    /**
     * Clear the armed flag of one parked worker and unpark it; {@code true} if a worker was woken.
     */
    static boolean wakeOne(Idle idle) {
        Slots s = idle.slots.get();
        // Nothing is counted as armed. A worker still between its arm and its count increment has
        // not yet reached its queue re-check.
        if (s == null || s.armedCount.get() <= 0) return false;
        int n = s.threads.length;
        for (int i = 0; i < n; i++) {
            // The plain read skips a CAS on unarmed slots. The CAS lets only one claimant take an
            // armed slot: one of several wakers, or the worker's own disarm.
            if (s.armed.get(i) == 1 && s.armed.compareAndSet(i, 1, 0)) {
                s.armedCount.decrementAndGet();
                // threads[i] is written before the flag is set to 1, so a waker that saw the flag
                // unparks the worker that armed it.
                LockSupport.unpark(s.threads[i]);
                if (SHADOW) WAKES.incrementAndGet();
                return true;
            }
        }
        return false;
    }

    /** Clear every armed flag and unpark those whose flag we transfer (failed CASes were
     *  transferred by someone else, who owns the unpark). */
    public static void wakeAll(Idle idle) {
        Slots s = idle.slots.get();
        if (s == null) return;
        for (int i = 0; i < s.threads.length; i++) {
            if (s.armed.get(i) == 1 && s.armed.compareAndSet(i, 1, 0)) {
                s.armedCount.decrementAndGet();
                LockSupport.unpark(s.threads[i]);
            }
        }
    }

    /** {@code stop}: the shipped notify, then wake every armed worker. */
    public static void stopNotify(Host host, Object mutex, Operation<Void> original) {
        // Monitor waiters are released first. Then every armed worker is unparked instead of
        // sleeping out the safety timeout.
        original.call(mutex);
        wakeAll(host.bons$idle());
    }

    /** After {@code stop}: unless the executor runs again, drop the slots and restart slot
     *  numbering. */
    public static void afterStop(Host host) {
        if (host.bons$running().get()) return; // running again: leave the slots alone
        Idle idle = host.bons$idle();
        // The next enabled park creates a fresh pool sized by the thread count at that time. A
        // worker still holding the old pool only disarms its own flag there.
        idle.slots.set(null);
        idle.nextSlot.set(0);
    }

    // --- park ----------------------------------------------------------------------------------

    /** Worker sleep: a worker with a slot in the pool arms it, parks for at most
     *  {@link #SAFETY_NANOS} while the queue is empty and the executor runs, then disarms; any
     *  other worker takes the shipped monitor wait, counted in {@code monitorWaiters}. */
    public static void park(Host host, int slot, Object mutex, Operation<Void> original) {
        Idle idle = host.bons$idle();
        Slots s = enabled ? idle.slots(host.bons$threadCount())
                          : null;
        // slot < 0 covers an overflowed index; slot >= length covers more workers than the pool
        // was sized for.
        if (s == null || slot < 0 || slot >= s.threads.length) {
            // Off switch or a slot outside the pool: the shipped monitor wait, counted so that
            // notifyWorkers keeps calling the shipped notify meanwhile.
            idle.monitorWaiters.incrementAndGet();
            // The decrement is in finally so a wait that throws still leaves monitorWaiters exact.
            // While it is above zero, every new task also calls the shipped notify.
            try {
                original.call(mutex);
            } finally {
                idle.monitorWaiters.decrementAndGet();
            }
            return;
        }
        java.util.Deque<Runnable> queue = host.bons$taskQueue();
        java.util.concurrent.atomic.AtomicBoolean running = host.bons$running();
        // Publish the thread before arming, so a waker that wins the slot unparks this thread.
        s.threads[slot] = Thread.currentThread();
        s.armed.set(slot, 1);
        s.armedCount.incrementAndGet();
        if (queue.isEmpty() && running.get()) {
            // Re-checked after arming: a task pushed before the arm is seen here, one pushed
            // after it finds the slot armed and wakes this worker.
            long start = 0L;
            long wakesBefore = 0L;
            if (SHADOW) {
                PARKS.incrementAndGet();
                start = System.nanoTime();
                wakesBefore = WAKES.get();
            }
            // Returns on unpark, on the 100 ms timeout, on interrupt, or spuriously. The mutex
            // only serves as the blocker object.
            LockSupport.parkNanos(mutex, SAFETY_NANOS);
            Thread.interrupted(); // clear an interrupt flag the park may have returned on
            boolean queued = SHADOW && !queue.isEmpty(); // read before our own disarm
            // false means a waker claimed the slot and has already lowered armedCount.
            boolean unclaimed = disarm(s, slot);
            // Only a park that ran the full 100 ms with no waker claiming its slot is checked.
            if (SHADOW && unclaimed && System.nanoTime() - start >= SAFETY_NANOS) {
                // Still armed after the full safety timeout.
                SHADOW_CHECKS.incrementAndGet();
                if (queued && running.get()) {
                    // Give a concurrent wake a moment; no wake and no recent notify means a task
                    // waited for the timeout.
                    LockSupport.parkNanos(300_000L);
                    // The pause above is 0.3 ms; 2_000_000 ns here means no notify within the last
                    // 2 ms.
                    if (WAKES.get() == wakesBefore && System.nanoTime() - lastNotifyNanos > 2_000_000L) {
                        long m = SHADOW_MISMATCHES.incrementAndGet();
                        if (m <= 20) LOGGER.warn("Bons and Furious: flywheel_worker_parking shadow mismatch #{}: a worker slept through a queued task until the safety timeout", m);
                    }
                }
            }
        } else {
            // A task is queued or the executor stopped: no sleep, back to the shipped loop.
            disarm(s, slot);
        }
    }

    /** Clear the flag unless a waker already did; {@code true} means this call cleared it. */
    private static boolean disarm(Slots s, int slot) {
        // CAS, not set: a waker that cleared the flag also lowered the count, so lowering it again
        // here would undercount.
        if (s.armed.compareAndSet(slot, 1, 0)) {
            s.armedCount.decrementAndGet();
            return true;
        }
        return false;
    }

    // --- introspection for tests --------------------------------------------------------------

    public static int armedForTest(Host host) {
        Slots s = host.bons$idle().slots.get();
        // -1 means no pool exists, either not created yet or dropped by afterStop.
        return s == null ? -1 : s.armedCount.get();
    }

    public static int monitorWaitersForTest(Host host) {
        return host.bons$idle().monitorWaiters.get();
    }
}
