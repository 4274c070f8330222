package bons.furious.patch.number_prechecks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Pre-checks {@link Float#parseFloat} for EMF animation tokens: a token that
 * cannot be a number gets a {@link NumberFormatException} without a stack trace
 * instead of reaching the parser.
 */
public final class EmfTokenPrecheck {

	static final String KEY = "emf_token_number_precheck";

	/**
	 * Any property value except "false", in any case, keeps the pre-check on. It is volatile so it
	 * can be switched while running.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.emfTokenNumberPrecheck", "true"));

	public static final boolean SHADOW =
		Boolean.getBoolean("bons_and_furious.emfTokenNumberPrecheck.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

	private static volatile boolean announced;

	private EmfTokenPrecheck() {
	}

	public static float parseFloat(String token, Operation<Float> original) {
		// A null token goes straight to Float.parseFloat, since the grammar check cannot take
		// null.
		if (!enabled || token == null) return original.call(token);
		// With shadow on, the original parser is always called and decides the result. The grammar
		// verdict only feeds the counters and the mismatch log.
		if (SHADOW) return shadow(token, original);
		if (FloatGrammar.mustThrow(token)) {
			if (!announced) announce();
			throw new QuietNumberFormatException(token);
		}
		return original.call(token);
	}

	private static float shadow(String token, Operation<Float> original) {
		if (!announced) announce();
		boolean quiet = FloatGrammar.mustThrow(token);
		SHADOW_CHECKS.incrementAndGet();
		float value;
		try {
			value = original.call(token);
		} catch (NumberFormatException e) {
			// Expected for the tokens the pre-check rejects: the non-shadow run
			// saves exactly this trace. A failure for an accepted token propagates
			// as usual.
			if (quiet) SHADOW_SKIPPABLE.incrementAndGet();
			throw e;
		}
		if (quiet) {
			PrecheckLog.mismatch(KEY, SHADOW_MISMATCHES,
				"Float.parseFloat accepted \"" + token + "\", which the pre-check rejects");
		}
		return value;
	}

	/**
	 * Double-checked under the class lock, so the applies line is logged once even if several
	 * threads hit it first together.
	 */
	private static synchronized void announce() {
		if (announced) return;
		announced = true;
		PrecheckLog.applies(KEY,
			"animation tokens that cannot be numbers go to EMF's variable branch without a NumberFormatException stack trace",
			SHADOW);
	}
}
