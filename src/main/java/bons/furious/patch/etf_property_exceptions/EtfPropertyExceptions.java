package bons.furious.patch.etf_property_exceptions;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Stops ETF's property-rule parser filling a stack trace for a control-flow exception.
 *
 * <p>With the switch on, an ETF {@code RandomPropertyException} is built without a stack trace. If
 * something reads that empty trace anyway, it is reported once.
 */
public final class EtfPropertyExceptions {
	private static final Logger LOGGER = LogUtils.getLogger();

	static final String KEY = "etf_stackless_property_exception";

	/** Master switch; {@code -Dbons_and_furious.etfStacklessPropertyException=false}. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious." + "etfStacklessPropertyException", "true"));
	public static final boolean SHADOW =
		Boolean.getBoolean("bons_and_furious." + "etfStacklessPropertyException.shadow");

	/** Exceptions created in shadow mode. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	/** Stack trace reads in shadow mode: a caller depends on the stack. */
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	/** Exceptions in shadow mode whose stack could have been left empty. */
	public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

	private static volatile boolean announced;
	private static volatile boolean warned;

	private EtfPropertyExceptions() {
	}

	/**
	 * Whether a new exception should fill in its stack trace.
	 *
	 * @return {@code true} to build the stack
	 */
	public static boolean fillStack() {
		// With the switch off, every exception fills its stack as usual.
		if (!enabled) {
			return true;
		}
		// The cheap volatile check skips the synchronized call once the message has been logged.
		if (!announced) {
			announce();
		}
		// Shadow mode still builds the stack, so nothing changes for callers; each exception is
		// counted as one whose stack could have been skipped.
		if (SHADOW) {
			SHADOW_CHECKS.incrementAndGet();
			SHADOW_SKIPPABLE.incrementAndGet();
			return true;
		}
		return false;
	}

	/** Records a stack trace read that would come back empty with the switch on. */
	public static void stackRead(Throwable t) {
		// In shadow mode the trace is real, so a read is only counted, and only the first 20 are
		// logged.
		if (SHADOW) {
			long m = SHADOW_MISMATCHES.incrementAndGet();
			if (m <= 20L) {
				LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: something read the stack trace of {} (it would be empty with the switch on)",
					KEY, m, t.toString());
			}
			return;
		}
		// With the switch on and no shadow, the trace really is empty, so this warns only once.
		if (enabled && !warned) {
			warned = true;
			LOGGER.warn("Bons and Furious: {}: something read the stack trace of an ETF RandomPropertyException ({}), which this switch leaves empty; set {}=false in bons_and_furious.properties and please report it",
				KEY, t.toString(), KEY);
		}
	}

	private static synchronized void announce() {
		// This is checked again under the lock, so concurrent first calls log a single time.
		if (announced) {
			return;
		}
		announced = true;
		LOGGER.info("Bons and Furious: {} applies (ETF property rule parsing no longer fills a stack trace for every absent property){}",
			KEY, SHADOW ? " - shadow verification on" : "");
	}
}
