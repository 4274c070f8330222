package bons.furious.patch.number_prechecks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Pre-checks {@link Double#parseDouble} for AzureLib keyframe expressions: a
 * string the grammar rules out gets a {@link NumberFormatException} without a
 * stack trace instead of reaching the parser.
 */
public final class AzureMolangNumberPrecheck {

	static final String KEY = "azurelib_molang_number_precheck";

	/**
	 * Only the exact word "false", in any case, turns this off; a missing or unrecognised property
	 * leaves it on. Being volatile, a change from one thread is seen by the others.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.azurelibMolangNumberPrecheck", "true"));

	public static final boolean SHADOW =
		Boolean.getBoolean("bons_and_furious.azurelibMolangNumberPrecheck.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

	private static volatile boolean announced;

	private AzureMolangNumberPrecheck() {
	}

	public static double parseDouble(String value, Operation<Double> original) {
		// A null value bypasses the grammar (mustThrow would dereference it) so the original
		// parser's own null handling stays unchanged.
		if (!enabled || value == null) return original.call(value);
		// Shadow mode never throws the quiet exception; every value still reaches the original
		// parser, and disagreements are only counted and logged.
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
	 * The flag is read without the lock by callers and checked again here, so concurrent first
	 * hits log the notice exactly once.
	 */
	private static synchronized void announce() {
		if (announced) return;
		announced = true;
		PrecheckLog.applies(KEY,
			"AzureLib keyframe expressions go to parseExpression without a NumberFormatException stack trace",
			SHADOW);
	}
}
