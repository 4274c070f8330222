package bons.furious.patch.flywheel_level_attached;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.collect.MapMaker;
import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Keeps a Flywheel per-level cache entry only while its level is reachable from outside the cache.
 *
 * <p>The cache is asked for weak keys and weak values, and each loaded value is pinned to its key, so
 * the value lives as long as the key does. The removal listener undoes the pin and passes the removal on
 * to Flywheel's own listener, except for entries that were collected.
 */
public final class AttachedPins {
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Master switch; {@code -Dbons_and_furious.flywheelLevelAttachedWeakKeys=false}. */
	public static volatile boolean enabled =
		!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.flywheelLevelAttachedWeakKeys", "true"));

	/**
	 * Read once when the class loads; changing the property later has no effect.
	 */
	public static final boolean SHADOW =
		Boolean.getBoolean("bons_and_furious.flywheelLevelAttachedWeakKeys.shadow");
	/** Values checked in shadow mode. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	/** A value was loaded for a key that still held one without a removal in between. */
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Values pinned to their key. */
	public static final AtomicLong LOADED = new AtomicLong();
	/** Entries removed for a reason other than collection. */
	public static final AtomicLong REMOVED = new AtomicLong();
	/** Entries removed because their key or value was collected. */
	public static final AtomicLong RELEASED = new AtomicLong();

	/** Guards the pins and the shadow map. */
	private static final Object LOCK = new Object();
	/** Pins of keys that are not a {@link Holder}, held weakly and compared by identity. */
	private static final Map<Object, Object[]> OTHER_KEYS = new MapMaker().weakKeys().makeMap();
	/** Per token, key (held weakly) -> loaded value, for the shadow check only. */
	private static final Map<Token, Map<Object, WeakReference<Object>>> SHADOW_SEEN = new IdentityHashMap<>();
	private static volatile boolean announced;
	private static volatile boolean announcedRelease;

	private AttachedPins() {
	}

	/** One of these per flywheel cache, so entries of one cache are never taken for those of another. */
	public static final class Token {
		private final RemovalListener<Object, Object> flywheel;

		Token(RemovalListener<Object, Object> flywheel) {
			this.flywheel = flywheel;
		}
	}

	/** A key that carries its own pins. */
	public interface Holder {
		Object[] bons$attachedPins();

		void bons$setAttachedPins(Object[] pins);
	}

	// Hands the token from the listener wrap to the builder it was made for, on the same thread.
	private static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();

	/**
	 * The listener Flywheel's cache gets; remembers the token for {@code builder}.
	 */
	public static RemovalListener listener(CacheBuilder builder, RemovalListener flywheel) {
		// Any leftover pending token is cleared so a later token() call on this thread cannot pick
		// it up. Flywheel's listener is used unchanged.
		if (!enabled) {
			PENDING.remove();
			return flywheel;
		}
		Token token = new Token(flywheel);
		// Each thread holds one pending entry; a second listener() call before token() replaces
		// the first.
		PENDING.set(new Object[] {builder, token});
		// The lambda keeps the token, so every removal reaches onRemoval with the cache it came
		// from.
		return n -> onRemoval(token, n);
	}

	/**
	 * Takes the pending token of this thread, returning it only if it was made for {@code builder}.
	 */
	public static Token token(CacheBuilder<?, ?> builder) {
		Object[] pending = PENDING.get();
		// The entry is cleared whether or not it matches, so a token is handed out at most once.
		PENDING.remove();
		// A token made for another builder gives null, which leaves the builder and loader as
		// Flywheel made them.
		return pending != null && pending[0] == builder ? (Token) pending[1] : null;
	}

	/**
	 * The builder Flywheel builds its cache from, asked to hold its keys and values weakly.
	 */
	public static CacheBuilder builder(CacheBuilder builder, Token token) {
		if (token == null) {
			return builder;
		}
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: flywheel_level_attached_weak_keys applies (Flywheel's per-level caches keep a level's entry only while the level is reachable from outside the cache){}",
				SHADOW ? " - shadow verification on" : "");
		}
		// Guava throws IllegalStateException when a strength is already set; the existing strength
		// is then kept.
		try {
			builder.weakKeys();
		} catch (IllegalStateException e) {
			// Key strength was already set.
		}
		try {
			builder.weakValues();
		} catch (IllegalStateException e) {
			// Value strength was already set.
		}
		return builder;
	}

	public static CacheLoader loader(CacheLoader flywheel, Token token) {
		return token == null ? flywheel : new PinningLoader(flywheel, token);
	}

	/** Returns the entry and pins it to its key. */
	static final class PinningLoader extends CacheLoader<Object, Object> {
		private final CacheLoader<Object, Object> flywheel;
		private final Token token;

		PinningLoader(CacheLoader<Object, Object> flywheel, Token token) {
			this.flywheel = flywheel;
			this.token = token;
		}

		@Override
		public Object load(Object key) throws Exception {
			Object value = flywheel.load(key);
			if (value != null) {
				pin(key, token, value);
				LOADED.incrementAndGet();
				if (SHADOW) {
					shadowLoad(token, key, value);
				}
			}
			return value;
		}
	}

	private static void onRemoval(Token token, RemovalNotification<Object, Object> n) {
		Object value = n.getValue();
		// Guava reports collected entries with cause COLLECTED and a null key or value. These are
		// counted as released, and Flywheel's listener is not called for them.
		if (n.getCause() == RemovalCause.COLLECTED || value == null) {
			// The key or value is gone: its pin went with it, and Flywheel's listener is not called.
			long r = RELEASED.incrementAndGet();
			if (!announcedRelease) {
				announcedRelease = true;
				LOGGER.info("Bons and Furious: flywheel_level_attached_weak_keys released the first Flywheel level entry whose level was no longer reachable ({} so far)",
					r);
			}
			return;
		}
		Object key = n.getKey();
		// The pin is removed before Flywheel's listener runs.
		if (key != null) {
			unpin(key, token, value);
			if (SHADOW) {
				shadowRemove(token, key);
			}
		}
		REMOVED.incrementAndGet();
		token.flywheel.onRemoval(n);
	}

	static void pin(Object key, Token token, Object value) {
		synchronized (LOCK) {
			// Pins are a flat array of token and value pairs: [token0, value0, token1, value1,
			// ...].
			Object[] old = key instanceof Holder holder ? holder.bons$attachedPins() : OTHER_KEYS.get(key);
			int at = indexOf(old, token);
			Object[] pins;
			// The existing array is never changed in place; a copy with the new value is stored.
			if (at >= 0) {
				pins = old.clone();
				pins[at + 1] = value;
			} else {
				int n = old == null ? 0 : old.length;
				// For example, one pin (length 2) grows to length 4, with the new pair at 2 and 3.
				pins = new Object[n + 2];
				if (n > 0) {
					System.arraycopy(old, 0, pins, 0, n);
				}
				pins[n] = token;
				pins[n + 1] = value;
			}
			store(key, pins);
		}
	}

	/** Removes the pin, but only if it still holds this value. */
	static void unpin(Object key, Token token, Object value) {
		synchronized (LOCK) {
			Object[] old = key instanceof Holder holder ? holder.bons$attachedPins() : OTHER_KEYS.get(key);
			int at = indexOf(old, token);
			// The value is compared by identity, so removing an older value never drops a newer
			// pin for the same token.
			if (at < 0 || old[at + 1] != value) {
				return;
			}
			Object[] pins = null;
			// For example, length 6 with the pair at 2 becomes length 4, keeping 0..1 and 4..5.
			// Removing the last pair stores null, which clears the holder or drops the map entry.
			if (old.length > 2) {
				pins = new Object[old.length - 2];
				System.arraycopy(old, 0, pins, 0, at);
				System.arraycopy(old, at + 2, pins, at, old.length - at - 2);
			}
			store(key, pins);
		}
	}

	private static void store(Object key, Object[] pins) {
		if (key instanceof Holder holder) {
			holder.bons$setAttachedPins(pins);
		} else if (pins == null) {
			OTHER_KEYS.remove(key);
		} else {
			OTHER_KEYS.put(key, pins);
		}
	}

	private static int indexOf(Object[] pins, Token token) {
		if (pins != null) {
			// The loop steps by two, so only token slots are compared.
			for (int i = 0; i < pins.length; i += 2) {
				if (pins[i] == token) {
					return i;
				}
			}
		}
		return -1;
	}

	/** The value pinned to the key for this token, or {@code null}. */
	public static Object pinned(Object key, Token token) {
		synchronized (LOCK) {
			Object[] pins = key instanceof Holder holder ? holder.bons$attachedPins() : OTHER_KEYS.get(key);
			int at = indexOf(pins, token);
			return at < 0 ? null : pins[at + 1];
		}
	}

	private static void shadowLoad(Token token, Object key, Object value) {
		SHADOW_CHECKS.incrementAndGet();
		WeakReference<Object> before;
		synchronized (LOCK) {
			// put returns the earlier reference, so a non-null result means a second load happened
			// with no removal in between.
			before = SHADOW_SEEN.computeIfAbsent(token, ignored -> new MapMaker().weakKeys().makeMap())
				.put(key, new WeakReference<>(value));
		}
		if (before != null) {
			long n = SHADOW_MISMATCHES.incrementAndGet();
			if (n <= 20) {
				// before.get() may be null if the earlier value has already been collected.
				LOGGER.warn("Bons and Furious: flywheel_level_attached_weak_keys shadow mismatch #{}: {} was loaded again for a live key {} (the earlier value {} was lost without a removal)",
					n, value, key, before.get());
			}
		}
	}

	private static void shadowRemove(Token token, Object key) {
		synchronized (LOCK) {
			Map<Object, WeakReference<Object>> seen = SHADOW_SEEN.get(token);
			if (seen != null) {
				seen.remove(key);
			}
		}
	}
}
