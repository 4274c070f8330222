package bons.furious.patch.corpse_coo49;

import bons.pure.config.PureConfig;

import de.maxhenkel.corpse.Main;
import de.maxhenkel.corpse.corelib.death.DeathManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.level.ServerLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Two limits on Corpse's sweeps of old death files.
 *
 * <h2>One: a single background worker</h2>
 *
 * Sweeps run on one worker thread, and a sweep identical to one already waiting is dropped.
 *
 * <h2>Two: an interval</h2>
 *
 * Sweeps are throttled to at most once per configured {@code corpse_death_sweep_interval}
 * (300 seconds by default) per server.
 */
public final class CorpseSweeps {

	public static volatile boolean workerEnabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.corpseDeathSweepSingleWorker", "true"));

	public static volatile boolean intervalEnabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.corpseDeathSweepInterval", "true"));

	static final String INTERVAL_KEY = "corpse_death_sweep_interval";

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/**
	 * With no core threads and an unbounded queue, the pool never grows past its one thread. Later
	 * sweeps wait in the queue behind the running one, and the thread exits as soon as the queue
	 * is empty.
	 */
	private static final ThreadPoolExecutor WORKER = new ThreadPoolExecutor(
			0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> new Thread(r));

	/** Sweeps accepted by the queue and not yet begun, by server and cutoff. */
	private static final Set<Key> QUEUED = new HashSet<>();

	public static long queued, droppedQueued, droppedInterval, acceptedInterval;

	private static volatile boolean workerAnnounced, intervalAnnounced;

	/**
	 * Servers are matched by identity. The level is not part of the key, so a second level of the
	 * same server with the same age is dropped while the first is waiting.
	 */
	private record Key(Object server, long age) {
		@Override public boolean equals(Object o) {
			return o instanceof Key k && k.server == server && k.age == age;
		}
		@Override public int hashCode() {
			// Uses the identity hash so it agrees with the identity comparison in equals.
			return System.identityHashCode(server) * 31 + Long.hashCode(age);
		}
	}

	private CorpseSweeps() {
	}

	/**
	 * Queues {@code ageMillis}' sweep for {@code level}, or drops it when an identical one is
	 * already waiting.
	 */
	public static void submit(ServerLevel level, long ageMillis) {
		if (!workerAnnounced) {
			workerAnnounced = true;
			LOGGER.info("Bons and Furious: corpse_death_sweep_single_worker applies (old death files are swept by one background thread, never two at once)");
		}
		Key key = new Key(level.getServer(), ageMillis);
		synchronized (QUEUED) {
			if (!QUEUED.add(key)) { droppedQueued++; return; }
			queued++;
		}
		WORKER.execute(() -> {
			// Forget it before the work, not after: a request that lands mid-sweep must be allowed
			// to queue the next one.
			synchronized (QUEUED) { QUEUED.remove(key); }
			DeathManager.removeDeathsOlderThan(level, ageMillis);
		});
	}

	/** True when a sweep is running or waiting. */
	public static boolean busy() {
		return WORKER.getActiveCount() > 0 || !WORKER.getQueue().isEmpty();
	}

	/**
	 * The configured interval in milliseconds, resolved once on first use.
	 */
	private static final class Interval {
		/**
		 * In a holder class so the config is read on first use, not when CorpseSweeps loads.
		 * Example: 300 seconds gives 300_000 ms.
		 */
		static final long MILLIS = PureConfig.intValue(
				CorpseSweeps.INTERVAL_KEY, 300, 1, 86400) * 1000L;
	}

	/** When the interval last opened, by server — weak, so it dies with the server it timed. */
	private static final Map<Object, Long> LAST = new WeakHashMap<>();

	/**
	 * True when this sweep must be dropped because the interval has not passed for its server.
	 */
	public static boolean dropByInterval(ServerLevel level) {
		int days = ((Number) Main.SERVER_CONFIG.maxDeathAge.get()).intValue();
		// The days are only checked for sign, so any non-negative max age goes through the
		// interval.
		if (days < 0) return false; // negative max age: never throttled
		long millis = Interval.MILLIS;
		if (!intervalAnnounced) {
			intervalAnnounced = true;
			LOGGER.info("Bons and Furious: corpse_death_sweep_interval applies "
					+ "(old death files are swept at most once every {} seconds)", millis / 1000);
		}
		long now = System.nanoTime();
		Object server = level.getServer();
		synchronized (LAST) {
			Long last = LAST.get(server);
			// Milliseconds become nanoseconds to compare against nanoTime. 300_000 ms is
			// 300_000_000_000 ns. Subtracting nanoTime values stays correct across wraparound.
			if (last != null && now - last < millis * 1_000_000L) {
				droppedInterval++;
				return true;
			}
			// Only an accepted sweep resets the window, so dropped requests do not push it back.
			LAST.put(server, now);
			acceptedInterval++;
			return false;
		}
	}
}
