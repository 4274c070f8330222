package bons.furious.patch.punchy;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * punchy_emf_trace_skip: skips Punchy's entity-model debug trace, which nothing reads.
 * In shadow mode the trace keeps running and each recording is logged as a mismatch.
 */
public final class EmfTraceSkip {
	private EmfTraceSkip() {}

	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.punchyEmfTraceSkip", "true"));
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.punchyEmfTraceSkip.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static boolean skip() {
		if (!enabled) return false;
		// Shadow mode never skips. The trace runs, and recorded() counts each recording as a
		// mismatch.
		if (SHADOW) { SHADOW_CHECKS.incrementAndGet(); return false; }
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: punchy_emf_trace_skip: Punchy's entity-model debug trace is skipped (nothing reads it)");
		}
		return true;
	}

	/** In shadow mode, counts and logs a recording into Punchy's debug trace as a mismatch. */
	public static void recorded() {
		// Outside shadow mode a recording is not counted, so the mismatch counter stays at zero
		// while the skip is live.
		if (!SHADOW) return;
		long n = SHADOW_MISMATCHES.incrementAndGet();
		if (n <= 20) LOGGER.warn("Bons and Furious: punchy_emf_trace_skip SHADOW MISMATCH {}: Punchy recorded into its debug trace", n);
	}

	private static boolean announced;
}
