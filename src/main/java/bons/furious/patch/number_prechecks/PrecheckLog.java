/*
 * Logging shared by the number pre-checks: applies writes an info line naming a pre-check and
 * whether shadow verification is on, and mismatch counts each shadow disagreement on the caller's
 * counter.
 */
package bons.furious.patch.number_prechecks;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

final class PrecheckLog {

	private static final Logger LOGGER = LogUtils.getLogger();

	private PrecheckLog() {
	}

	static void applies(String key, String what, boolean shadow) {
		LOGGER.info("Bons and Furious: {} applies ({}){}",
			key, what, shadow ? " - shadow verification on" : "");
	}

	static void mismatch(String key, AtomicLong mismatches, String detail) {
		long m = mismatches.incrementAndGet();
		// Only the first 20 mismatches per counter are logged, but the counter keeps counting past
		// that, so it still holds the full total.
		if (m <= 20) {
			LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: {}", key, m, detail);
		}
	}
}
