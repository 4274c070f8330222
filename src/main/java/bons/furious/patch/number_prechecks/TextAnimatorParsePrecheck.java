package bons.furious.patch.number_prechecks;

import com.google.common.collect.ImmutableMap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;

import snownee.textanimator.effect.Effect;
import snownee.textanimator.effect.EffectFactory;
import snownee.textanimator.effect.params.EmptyParams;
import snownee.textanimator.effect.params.Params;
import snownee.textanimator.effect.params.TypedParams;

/**
 * Pre-checks Text Animator's effect creation from a split tag.
 *
 * <p>A tag that is not a registered effect type, or a typewriter tag where it is
 * not allowed, gets an {@link IllegalArgumentException} without a stack trace.
 *
 * <p>A tag with a {@code key=value} parameter whose value cannot be a number is
 * built by {@link #createQuietly}, which keeps such values as strings without
 * trying to parse them.
 */
public final class TextAnimatorParsePrecheck {

	static final String KEY = "textanimator_parse_prechecks";

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.textanimatorParsePrechecks", "true"));

	public static final boolean SHADOW =
		Boolean.getBoolean("bons_and_furious.textanimatorParsePrechecks.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

	private static volatile boolean announced;

	private TextAnimatorParsePrecheck() {
	}

	public static Effect create(String[] split, boolean allowTypewriter, Operation<Effect> original) {
		// Null or empty tags go to the original unchanged, so its own error for them still
		// applies.
		if (!enabled || split == null || split.length == 0) return original.call(split, allowTypewriter);
		if (SHADOW) return shadow(split, allowTypewriter, original);
		String type = split[0];
		boolean typewriter = !allowTypewriter && "typewriter".equals(type);
		// This is the same condition the shadow run treats as skippable. The two must stay in
		// step, or shadow mismatches stop meaning what they should.
		if (typewriter || !EffectFactory.listTypes().contains(type)) {
			if (!announced) announce();
			throw new QuietIllegalArgumentException(type, typewriter);
		}
		// Only tags with a value the grammar rejects are rebuilt here; all others still go to the
		// original.
		if (split.length > 1 && hasQuietValue(split)) {
			if (!announced) announce();
			return createQuietly(split, allowTypewriter);
		}
		return original.call(split, allowTypewriter);
	}

	/**
	 * The unsplit tag that {@code TypewriterEffect.find} hands to {@code Effect.create(String, boolean)}:
	 * split on spaces as that method does, then pre-checked as above, with the split form of
	 * {@code Effect.create} as the original.
	 */
	public static Effect createTag(String tagContent, boolean allowTypewriter) {
		return create(StringUtils.split(tagContent, ' '), allowTypewriter,
			args -> Effect.create((String[]) args[0], (Boolean) args[1]));
	}

	/**
	 * Whether any parameter token has the shape {@code key=value} with a value
	 * that is neither {@code true} nor {@code false} and that the grammar rejects.
	 */
	static boolean hasQuietValue(String[] split) {
		for (int i = 1; i < split.length; i++) {
			String p = split[i];
			if (p == null) continue;
			int n = p.length();
			// Skip leading '='s, then the key up to the next '='.
			int k = 0;
			while (k < n && p.charAt(k) == '=') k++;
			// Example: "==speed==fast" gives the key "speed" and the value "fast". The value's
			// leading 'f' fails the first-character check, so this returns true.
			int key = k;
			while (k < n && p.charAt(k) != '=') k++;
			// No key or no '=' after it: not a key=value token. Otherwise the value
			// starts after the run of '='s that follows the key.
			if (k == key || k == n) continue;
			while (k < n && p.charAt(k) == '=') k++;
			if (k == n) continue;
			int len = n - k;
			// "true" and "false" are matched case-sensitively, as in createQuietly, so "True" is
			// still sent to the grammar.
			if (len == 4 && p.startsWith("true", k)) continue;
			if (len == 5 && p.startsWith("false", k)) continue;
			if (FloatGrammar.mustThrow(p, k, n)) return true;
		}
		return false;
	}

	/**
	 * Builds the effect from the split tag, keeping values the grammar rejects as
	 * strings without parsing them; the shadow run compares its result with the
	 * original's.
	 */
	static Effect createQuietly(String[] split, boolean allowTypewriter) {
		if (split.length == 0) throw new IllegalArgumentException("Empty input");
		if (!allowTypewriter && "typewriter".equals(split[0])) {
			throw new IllegalArgumentException("Typewriter effect is not allowed here");
		}
		Params params = EmptyParams.INSTANCE;
		if (split.length > 1) {
			var builder = ImmutableMap.<String, Object>builderWithExpectedSize(split.length - 1);
			for (int i = 1; i < split.length; i++) {
				// With a limit of 2, adjacent '='s count as one separator and a leading '=' is
				// dropped. So "a==b" gives "a" and "b", agreeing with how hasQuietValue reads the
				// token.
				String[] kv = StringUtils.split(split[i], "=", 2);
				if (kv.length == 1) {
					// A token with no value becomes a flag set to true.
					builder.put(kv[0], true);
				} else if ("true".equals(kv[1]) || "false".equals(kv[1])) {
					builder.put(kv[0], Boolean.parseBoolean(kv[1]));
				} else if (FloatGrammar.mustThrow(kv[1])) {
					// Values the grammar rules out are stored as strings without ever calling
					// parseDouble, so no exception is created.
					builder.put(kv[0], kv[1]);
				} else {
					// The grammar cannot rule this value out, so parse it; a
					// failure keeps the string.
					try {
						// A value can pass the grammar and still fail to parse, such as "1e"; the
						// catch keeps it as a string.
						builder.put(kv[0], Double.parseDouble(kv[1]));
					} catch (NumberFormatException e) {
						builder.put(kv[0], kv[1]);
					}
				}
			}
			params = new TypedParams(builder.build());
		}
		return EffectFactory.create(split[0], params);
	}

	private static Effect shadow(String[] split, boolean allowTypewriter, Operation<Effect> original) {
		if (!announced) announce();
		SHADOW_CHECKS.incrementAndGet();
		String type = split[0];
		boolean skip = (!allowTypewriter && "typewriter".equals(type))
			|| !EffectFactory.listTypes().contains(type);
		// Only tags that pass the type check can reach the quiet builder in the non-shadow run.
		boolean quietValues = !skip && split.length > 1 && hasQuietValue(split);
		Effect stock;
		try {
			stock = original.call(split, allowTypewriter);
		} catch (RuntimeException e) {
			// The non-shadow run saves exactly this trace in every quiet case.
			if (skip || quietValues) SHADOW_SKIPPABLE.incrementAndGet();
			// If the quiet copy builds an effect where the original threw, record
			// a mismatch; the original's exception propagates either way.
			if (quietValues) {
				try {
					Effect ours = createQuietly(split, allowTypewriter);
					PrecheckLog.mismatch(KEY, SHADOW_MISMATCHES,
						"Effect.create threw " + e + " for " + Arrays.toString(split)
							+ " but the pre-checked copy built " + describe(ours));
				} catch (RuntimeException ignored) {
				}
			}
			throw e;
		}
		// The original accepting a tag that the non-shadow run would reject means the pre-check
		// changes behaviour, so it is logged.
		if (skip) {
			PrecheckLog.mismatch(KEY, SHADOW_MISMATCHES,
				"Effect.create accepted " + Arrays.toString(split) + " although the switch would skip it");
		} else if (quietValues) {
			SHADOW_SKIPPABLE.incrementAndGet();
			// The quiet copy must describe the same effect as the original.
			String ours;
			try {
				ours = describe(createQuietly(split, allowTypewriter));
			} catch (RuntimeException e) {
				ours = "an exception " + e;
			}
			// Effects count as equal when class, name and serialized form match.
			if (!ours.equals(describe(stock))) {
				PrecheckLog.mismatch(KEY, SHADOW_MISMATCHES,
					"for " + Arrays.toString(split) + " Effect.create built " + describe(stock)
						+ ", the pre-checked copy " + ours);
			}
		}
		return stock;
	}

	private static String describe(Effect e) {
		return e == null ? "null"
			: e.getClass().getName() + "|" + e.getName() + "|" + e.serialize();
	}

	private static synchronized void announce() {
		if (announced) return;
		announced = true;
		PrecheckLog.applies(KEY,
			"text tags Text Animator would reject, and non-numeric tag parameters, no longer throw exceptions with stack traces",
			SHADOW);
	}
}
