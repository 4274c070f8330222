package bons.furious.patch.client_class_warmup;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jdk.jfr.consumer.RecordedClass;
import jdk.jfr.consumer.RecordedClassLoader;
import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordedThread;
import jdk.jfr.consumer.RecordingStream;

/**
 * Records, through a JFR {@code jdk.ClassDefine} stream, which classes a given class loader
 * defines, so {@link ClassWarmup} can load and link them on a later launch.
 */
public final class ClassDefineRecorder {
	/** Most defines kept in the buffer; later ones are only counted as dropped. */
	public static final int CAP = 250_000;

	/**
	 * epochNanos sits on the same timeline as epochNanosNow. byWarmupThread is set when the
	 * defining thread's Java name equals warmupThreadName.
	 */
	public record Defined(String name, long epochNanos, boolean byWarmupThread) {
	}

	private final String loaderType;
	private final String warmupThreadName;
	private final RecordingStream stream;

	private final ArrayList<Defined> defines = new ArrayList<>();
	private final Object flushLock = new Object();
	private long flushes;
	private volatile long dropped;

	private ClassDefineRecorder(final String loaderType, final String warmupThreadName) {
		this.loaderType = loaderType;
		this.warmupThreadName = warmupThreadName;

		final RecordingStream rs = new RecordingStream();
		try {
			rs.enable("jdk.ClassDefine").withoutStackTrace();
			rs.setMaxAge(Duration.ofSeconds(60));
			// Bounds how much recording data the stream keeps.
			rs.setMaxSize(32 * 1024 * 1024);
			rs.setReuse(true);
			// Deliver events in time order.
			rs.setOrdered(true);
			rs.onEvent("jdk.ClassDefine", this::onEvent);
			rs.onFlush(this::onFlush);
		} catch (final RuntimeException | Error ex) {
			// Closes the stream if setup throws, so no half-configured recording stays open.
			rs.close();
			throw ex;
		}
		this.stream = rs;
	}

	public static ClassDefineRecorder start(final String loaderType, final String warmupThreadName) {
		final ClassDefineRecorder r = new ClassDefineRecorder(loaderType, warmupThreadName);
		// Started only after the constructor has registered both handlers, so events and flushes
		// all reach this recorder.
		r.stream.startAsync();
		return r;
	}

	/** Runs on the stream's dispatch thread, must stay cheap. */
	private void onEvent(final RecordedEvent e) {
		final RecordedClassLoader loader = e.getValue("definingClassLoader");
		if (loader == null) {
			return;
		}
		// Matched by the loader's class name, not by instance: every loader of that type counts.
		if (loader.getType() == null || !this.loaderType.equals(loader.getType().getName())) {
			return; // defined by another class loader
		}

		final RecordedClass defined = e.getClass("definedClass");
		if (defined == null) {
			return;
		}
		final String name = defined.getName();
		// Names with a slash are hidden classes, which cannot be loaded by name; they must
		// not fill the buffer.
		if (name == null || name.indexOf('/') >= 0) {
			return;
		}
		final RecordedThread thread = e.getThread();
		final boolean byWarmup = thread != null && this.warmupThreadName.equals(thread.getJavaName());

		final Instant at = e.getStartTime();
		// Example: 12 s and 5 ns give 12,000,000,005.
		final long epochNanos = at.getEpochSecond() * 1_000_000_000L + at.getNano();

		synchronized (this.defines) {
			if (this.defines.size() < CAP) {
				this.defines.add(new Defined(name, epochNanos, byWarmup));
			} else {
				// dropped is only changed under the defines lock; it is volatile so dropped()
				// reads it without that lock.
				++this.dropped;
			}
		}
	}

	/** Counts stream flushes, which {@link #take} waits for. */
	private void onFlush() {
		synchronized (this.flushLock) {
			++this.flushes;
			this.flushLock.notifyAll();
		}
	}

	/**
	 * Waits up to {@code waitMillis} for two more stream flushes, then removes and returns
	 * the defines from {@code fromEpochNanos} through {@code toEpochNanos}, sorted by define
	 * time. Later defines stay buffered, earlier ones are discarded.
	 */
	public List<Defined> take(final long fromEpochNanos, final long toEpochNanos, final long waitMillis) throws InterruptedException {
		final long until = System.nanoTime() + waitMillis * 1_000_000L;
		synchronized (this.flushLock) {
			// Waiting for two more flushes means at least one full flush begins after this call,
			// so defines made up to now have been delivered.
			final long target = this.flushes + 2;
			while (this.flushes < target) {
				final long left = until - System.nanoTime();
				if (left <= 0) {
					// On timeout the take goes ahead with whatever has arrived; a missing flush
					// never fails the call.
					break;
				}
				// At least 1 ms, because wait(0) would block with no timeout. Example: 500,000 ns
				// left gives 0 ms, raised to 1.
				this.flushLock.wait(Math.max(1, left / 1_000_000));
			}
		}

		final List<Defined> out = new ArrayList<>();
		synchronized (this.defines) {
			// Defines after the window stay for a later take.
			final List<Defined> keep = new ArrayList<>();
			for (final Defined d : this.defines) {
				// Defines older than fromEpochNanos fall through both branches and are discarded.
				if (d.epochNanos() > toEpochNanos) {
					keep.add(d);
				} else if (d.epochNanos() >= fromEpochNanos) {
					out.add(d);
				}
			}
			this.defines.clear();
			this.defines.addAll(keep);
		}
		out.sort(Comparator.comparingLong(Defined::epochNanos));
		return out;
	}

	public long dropped() {
		return this.dropped;
	}

	public void close() {
		this.stream.close();
	}

	public static long epochNanosNow() {
		final Instant now = Instant.now();
		return now.getEpochSecond() * 1_000_000_000L + now.getNano();
	}
}
