package bons.furious.patch.distanthorizons_level_wrappers;

import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Lets Distant Horizons' keyed level cache hold its level wrappers only weakly, while the
 * level itself keeps them alive.
 * <p>
 * On insert, the wrapper is pinned strongly on its level and the cache receives a weak
 * {@link Ref} instead. On read, {@link #get} unwraps that reference again, so the wrapper
 * lives exactly as long as the level that pins it.
 * <p>
 * The pins are one array field on the level, {@code {cache0, value0, cache1, value1, ...}},
 * replaced copy-on-write under {@link #LOCK}. The announcement fires once per run.
 */
public final class KeyedLevelPins {
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Master switch, on by default. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.distanthorizonsKeyedLevelPins", "true"));

	/** Also verify every unwrapped cache read against the level's pin, and log any difference. */
	public static final boolean SHADOW =
		Boolean.getBoolean("bons_and_furious.distanthorizonsKeyedLevelPins.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static final AtomicLong PINNED = new AtomicLong();

	/**
	 * The per-level storage: {@code null} until a level is first pinned, then
	 * {@code {cache, pin, cache, pin, ...}}.
	 */
	public interface Holder {
		Object[] bons$dhKeyedPins();

		void bons$setDhKeyedPins(Object[] pins);
	}

	/** Weak cell stored in the cache in place of the wrapper; {@link #get} unwraps it. */
	static final class Ref extends WeakReference<Object> {
		Ref(Object wrapper) {
			super(wrapper);
		}
	}

	/** Guards the copy-on-write array replacements; reads stay lock-free. */
	private static final Object LOCK = new Object();

	private static volatile boolean announced;

	private KeyedLevelPins() {
	}

	/**
	 * Called with the value a cache read found. Unwraps a {@link Ref} (null once its wrapper
	 * was collected); any other value is returned as it is.
	 */
	public static Object get(Map<?, ?> cache, Object level, Object stored) {
		// Values stored while disabled or for non-Holder levels are not Refs. They come back
		// unchanged, so one cache may mix both kinds.
		if (stored instanceof Ref r) {
			Object wrapper = r.get();
			if (SHADOW) {
				shadowCheck(cache, level, wrapper);
			}
			return wrapper;
		}
		return stored;
	}

	/**
	 * The value to insert into {@code cache} for {@code level}: when possible the wrapper is
	 * pinned on the level and a weak {@link Ref} to it is returned, otherwise the wrapper itself.
	 */
	public static Object valueFor(Map<?, ?> cache, Object level, Object wrapper) {
		// Disabled, a level without a Holder, or a null wrapper: the wrapper is stored strongly as
		// it is. A null wrapper is never wrapped, so it cannot turn into a Ref that reads as
		// collected.
		if (!enabled || wrapper == null || !(level instanceof Holder h)) {
			return wrapper;
		}
		synchronized (LOCK) {
			Object[] old = h.bons$dhKeyedPins();
			int at = indexOf(old, cache);
			Object[] pins;
			if (at >= 0) {
				// Reads in pinned() take no lock, so the array a reader holds is never mutated. A
				// cache that is already pinned keeps its slot and gets a copy with the new value
				// in it.
				pins = old.clone();
				pins[at + 1] = wrapper;
			} else {
				int n = (old == null) ? 0 : old.length;
				pins = new Object[n + 2];
				if (n > 0) {
					System.arraycopy(old, 0, pins, 0, n);
				}
				pins[n] = cache;
				pins[n + 1] = wrapper;
			}
			h.bons$setDhKeyedPins(pins);
		}
		PINNED.incrementAndGet();
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: distanthorizons_keyed_level_pins applies"
				+ " (Distant Horizons' keyed level cache keeps a wrapper only while its ClientLevel is"
				+ " in use){}", SHADOW ? " - shadow verification on" : "");
		}
		// The cache only ever sees this weak cell. The wrapper stays reachable through the level's
		// array until the level goes or a later insert for the same cache replaces the pin.
		return new Ref(wrapper);
	}

	/** The pinned wrapper for {@code cache} on {@code level}, or null. */
	public static Object pinned(Object level, Map<?, ?> cache) {
		if (level instanceof Holder h) {
			Object[] pins = h.bons$dhKeyedPins();
			int at = indexOf(pins, cache);
			// A pinned value always sits right after its cache, so at + 1 is in range.
			return (at < 0) ? null : pins[at + 1];
		}
		return null;
	}

	private static int indexOf(Object[] pins, Object cache) {
		if (pins != null) {
			for (int i = 0; i < pins.length; i += 2) {
				// Caches are matched by identity, and stepping by 2 checks only cache slots, never
				// pinned values.
				if (pins[i] == cache) {
					return i;
				}
			}
		}
		return -1;
	}

	private static void shadowCheck(Map<?, ?> cache, Object level, Object wrapper) {
		SHADOW_CHECKS.incrementAndGet();
		Object pin = pinned(level, cache);
		// A collected Ref (null) counts as a mismatch even when no pin exists. So does a wrapper
		// whose pin was since replaced for that cache.
		if (wrapper == null || pin != wrapper) {
			long n = SHADOW_MISMATCHES.incrementAndGet();
			// Only the first 20 mismatches are logged, while the counter keeps counting.
			if (n <= 20) {
				LOGGER.warn("Bons and Furious: distanthorizons_keyed_level_pins shadow mismatch #{}:"
					+ " level {} reads wrapper {} from the cache, its pin is {}",
					n, level, wrapper, pin);
			}
		}
	}
}
