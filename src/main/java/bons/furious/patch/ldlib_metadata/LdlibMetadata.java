package bons.furious.patch.ldlib_metadata;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.lowdragmc.lowdraglib.client.model.custommodel.LDLMetadataSection;
import com.mojang.logging.LogUtils;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Shared patch logic for calls of {@code Optional.get()} on an {@code LDLMetadataSection}:
 * a sprite without LDLib metadata makes the call throw {@code NoSuchElementException} at each
 * resource reload.
 * The switch, the announcement, the {@link #KEY} key and the shadow verification are shared by all
 * the targets of this patch.
 */
public final class LdlibMetadata {

	private static final Logger LOGGER = LogUtils.getLogger();

	static final String KEY = "ldlib_metadata_no_throw";

	public static volatile boolean enabled;

	public static final boolean SHADOW;

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

	private static volatile boolean announced;

	static {
		// On unless the property is exactly "false", ignoring case; an absent or any other value
		// leaves it on.
		enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.ldlibMetadataNoThrow", "true"));
		SHADOW = Boolean.getBoolean("bons_and_furious.ldlibMetadataNoThrow.shadow");
	}

	private LdlibMetadata() {
	}

	/**
	 * Only an empty Optional is handled; when the switch is off, the argument is null or a value
	 * is present, the original call runs unchanged. With shadow on, the original call still runs:
	 * a throw counts as skippable and is rethrown, and a returned value counts as a mismatch.
	 */
	public static Object section(Optional<?> section, Operation<Object> original) {
		if (!enabled || section == null || section.isPresent())
			return original.call(section);
		// This unlocked check keeps the common path cheap; announce re-checks under its lock so
		// the line is logged once.
		if (!announced)
			announce();
		if (SHADOW) {
			SHADOW_CHECKS.incrementAndGet();
			final Object value;
			try {
				value = original.call(section);
			} catch (NoSuchElementException e) {
				SHADOW_SKIPPABLE.incrementAndGet();
				throw e;
			}
			final long m = SHADOW_MISMATCHES.incrementAndGet();
			// Only the first 20 mismatches are logged; the counter keeps counting past that.
			if (m <= 20)
				LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: an empty Optional returned {}", KEY, m, value);
			return value;
		}
		return LDLMetadataSection.MISSING;
	}

	private static synchronized void announce() {
		if (announced)
			return;
		announced = true;
		LOGGER.info("Bons and Furious: {} applies (sprites without LDLib metadata no longer throw NoSuchElementException at each reload){}", KEY, SHADOW ? " - shadow verification on" : "");
	}
}
