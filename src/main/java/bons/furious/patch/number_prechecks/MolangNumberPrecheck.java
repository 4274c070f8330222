package bons.furious.patch.number_prechecks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Pre-checks {@link Double#parseDouble} for GeckoLib keyframe expressions: a
 * string the grammar rules out gets a {@link NumberFormatException} without a
 * stack trace instead of reaching the parser.
 */
public final class MolangNumberPrecheck {

	static final String KEY = "molang_number_precheck";

	/**
	 * Turned off only by "false", in any case; volatile so a change on one thread reaches the
	 * rest.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.molangNumberPrecheck", "true"));

	public static final boolean SHADOW =
		Boolean.getBoolean("bons_and_furious.molangNumberPrecheck.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

	private static volatile boolean announced;

	private MolangNumberPrecheck() {
	}

	public static double parseDouble(String value, Operation<Double> original) {
		// Null skips the grammar, which would throw on it, and keeps the original's own behaviour.
		if (!enabled || value == null) return original.call(value);
		// Shadow mode always returns the original's result or exception, and only records where
		// the grammar disagrees.
		if (SHADOW) return shadow(value, original);
		if (FloatGrammar.mustThrow(value)) {
			if (!announced) announce();
			throw new QuietNumberFormatException(value);
		}
		return original.call(value);
	}

	private static double shadow(String value, Operation<Double> original) {
		if (!announced) announce();
		boolean quiet = FloatGrammar.mustThrow(value);
		SHADOW_CHECKS.incrementAndGet();
		double parsed;
		try {
			parsed = original.call(value);
		} catch (NumberFormatException e) {
			// Expected for the rejected ones: the non-shadow run saves exactly this
			// trace. A failure for an accepted value propagates as usual.
			if (quiet) SHADOW_SKIPPABLE.incrementAndGet();
			throw e;
		}
		if (quiet) {
			PrecheckLog.mismatch(KEY, SHADOW_MISMATCHES,
				"Double.parseDouble accepted \"" + value + "\", which the pre-check rejects");
		}
		return parsed;
	}

	/**
	 * Rechecked under the lock because callers read announced unlocked; the notice is logged once.
	 */
	private static synchronized void announce() {
		if (announced) return;
		announced = true;
		PrecheckLog.applies(KEY,
			"GeckoLib keyframe expressions go to parseExpression without a NumberFormatException stack trace",
			SHADOW);
	}
}
