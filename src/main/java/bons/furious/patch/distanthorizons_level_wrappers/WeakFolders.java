package bons.furious.patch.distanthorizons_level_wrappers;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import org.slf4j.Logger;

/**
 * Replaces Distant Horizons' strong save folder map with a table keyed weakly by wrapper
 * identity, so the map no longer keeps level wrappers, and through them old levels, alive.
 * <p>
 * {@link #computeIfAbsent} and {@link #values} are the routing points. Keys whose class
 * defines its own {@code equals} or {@code hashCode}, and null keys, pass through to DH's map
 * unchanged, since identity semantics cannot replace theirs.
 * <p>
 * With {@link #SHADOW} on, every answer is also put into DH's own map and the two are
 * compared; differences are logged. The announcement fires once per run.
 */
public final class WeakFolders {
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Kill switch, default on. Off, owners keep DH's own map and the patch is inert. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.distanthorizonsSaveFolderWeakKeys", "true"));

	/** Also feed DH's own map and log any difference from the table. */
	public static final boolean SHADOW =
		Boolean.getBoolean("bons_and_furious.distanthorizonsSaveFolderWeakKeys.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static final AtomicLong COMPUTED = new AtomicLong();

	/** Marks an owner that keeps DH's own map because the patch was off at its first use. */
	public static final Object STOCK = new Object();

	private static final Object INIT_LOCK = new Object();
	private static volatile boolean announced;

	private WeakFolders() {
	}

	/** Holds the per-owner store: a {@link Table}, {@link #STOCK}, or null before first use. */
	public interface Owner {
		Object bons$folders();

		void bons$setFolders(Object folders);
	}

	/**
	 * Identity-keyed {@link WeakReference} key. {@code equals} is identity between two keys,
	 * and equivalent to wrapper identity while the wrapper lives.
	 */
	static final class Key extends WeakReference<Object> {
		private final int hash;

		Key(Object wrapper) {
			super(wrapper);
			// The hash is taken once, while the wrapper is live. It must not change after the
			// referent is collected, or the entry could no longer be located in the map.
			this.hash = System.identityHashCode(wrapper);
		}

		@Override
		public int hashCode() {
			return hash;
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (o instanceof Key k) {
				Object current = get();
				// A collected key equals only itself through the check above. Its entry is never
				// matched by a new lookup and stays in the map, so entries() still counts it.
				return current != null && current == k.get();
			}
			return false;
		}
	}

	/** Save folders keyed weakly by wrapper identity. */
	public static final class Table {
		final ConcurrentHashMap<Key, Object> map = new ConcurrentHashMap<>();

		Object computeIfAbsent(Object wrapper, Function fn) {
			// Fast path: a plain lookup before the locking computeIfAbsent.
			Key key = new Key(wrapper);
			Object existing = map.get(key);
			if (existing != null) {
				return existing;
			}
			// Concurrent misses for one wrapper run fn once and get the same folder. If fn returns
			// null, nothing is stored and the next call computes again.
			return map.computeIfAbsent(key, k -> {
				Object folder = fn.apply(wrapper);
				COMPUTED.incrementAndGet();
				return folder;
			});
		}

		/** Entries whose wrapper is still reachable. */
		public int liveEntries() {
			int n = 0;
			for (Key k : map.keySet()) {
				if (k.get() != null) {
					n++;
				}
			}
			return n;
		}

		/** All entries, including those whose wrapper was collected. */
		public int entries() {
			return map.size();
		}
	}

	/**
	 * Get the owner's store, creating it on first use: a weak table, or {@link #STOCK} when the
	 * patch is off. The announcement is logged with the first weak table.
	 */
	private static Object store(Object owner) {
		Owner holder = (Owner) owner;
		Object stored = holder.bons$folders();
		if (stored != null) {
			return stored;
		}
		synchronized (INIT_LOCK) {
			stored = holder.bons$folders();
			if (stored == null) {
				// The choice is made once per owner. Toggling enabled later does not move an owner
				// between its table and STOCK.
				stored = enabled ? new Table() : STOCK;
				holder.bons$setFolders(stored);
				if (stored != STOCK && !announced) {
					announced = true;
					LOGGER.info("Bons and Furious: distanthorizons_save_folder_weak_keys applies"
						+ " (Distant Horizons' save folder map no longer keeps the level wrappers,"
						+ " and through them old ClientLevels, after they are unloaded){}",
						SHADOW ? " - shadow verification on" : "");
				}
			}
			return stored;
		}
	}

	/**
	 * The routed {@code computeIfAbsent}. A null key and a key with its own {@code equals} or
	 * {@code hashCode} pass through to DH's map: identity semantics cannot replace a
	 * non-identity one.
	 */
	public static Object computeIfAbsent(Object owner, ConcurrentHashMap dhMap, Object key,
			Function fn, Operation<Object> original) {
		Object s = store(owner);
		// STOCK owners, null keys and keys with their own equality go to DH's map. The table stays
		// empty for them.
		if (s == STOCK || key == null || OWN_EQUALITY.get(key.getClass())) {
			return original.call(dhMap, key, fn);
		}
		Object folder = ((Table) s).computeIfAbsent(key, fn);
		// Null folders are never copied into DH's map.
		if (SHADOW && folder != null) {
			shadowAnswer(dhMap, key, folder);
		}
		return folder;
	}

	/**
	 * The routed {@code values()}: the table's folders, plus whatever DH's own map still holds.
	 * In shadow mode DH's own answer is returned after comparing it with the table's.
	 */
	public static Collection<?> values(Object owner, ConcurrentHashMap dhMap,
			Operation<Collection<?>> original) {
		Object s = store(owner);
		if (s == STOCK) {
			return original.call(dhMap);
		}
		Table t = (Table) s;
		Collection<?> ours = t.map.values();
		if (SHADOW) {
			Collection<?> dh = original.call(dhMap);
			// Sizes must match before the texts are compared. The join follows iteration order, so
			// the same folders in a different order are reported as a mismatch.
			if (dh.size() == t.map.size()) {
				shadowText(dh, ours);
			}
			// In shadow mode callers always get DH's own answer.
			return dh;
		}
		if (dhMap.isEmpty()) {
			// This returns the table's live values view, not a copy. It includes folders whose
			// wrapper was already collected.
			return ours;
		}
		// Entries that went into DH's own map, e.g. for passed-through keys.
		List<Object> all = new ArrayList<>(ours);
		all.addAll(original.call(dhMap));
		return all;
	}

	private static void shadowAnswer(ConcurrentHashMap dhMap, Object key, Object folder) {
		SHADOW_CHECKS.incrementAndGet();
		Object before = dhMap.putIfAbsent(key, folder);
		if (before != null && before != folder) {
			mismatch("wrapper " + key + " got " + folder + " but DH's map holds " + before
				+ " for it");
		}
	}

	private static void shadowText(Collection<?> dh, Collection<?> ours) {
		SHADOW_CHECKS.incrementAndGet();
		String dhText = join(dh);
		String oursText = join(ours);
		if (!dhText.equals(oursText)) {
			mismatch("save folder list differs: DH [" + dhText + "], table [" + oursText + "]");
		}
	}

	private static String join(Collection<?> c) {
		StringBuilder sb = new StringBuilder();
		for (Object o : c) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(o);
		}
		return sb.toString();
	}

	private static void mismatch(String what) {
		long n = SHADOW_MISMATCHES.incrementAndGet();
		if (n <= 20) {
			LOGGER.warn("Bons and Furious: distanthorizons_save_folder_weak_keys shadow mismatch #{}: {}",
				n, what);
		}
	}

	/**
	 * Whether a key class declares its own {@code equals} or {@code hashCode}; a failed lookup
	 * counts as yes. Cached per class, since the check runs on every routed call.
	 */
	private static final ClassValue<Boolean> OWN_EQUALITY = new ClassValue<>() {
		@Override
		protected Boolean computeValue(Class<?> type) {
			try {
				// getMethod also finds inherited public methods, so an override anywhere above
				// Object counts. For example, String and any enum pass through to DH's map.
				return type.getMethod("equals", Object.class).getDeclaringClass() != Object.class
					|| type.getMethod("hashCode").getDeclaringClass() != Object.class;
			} catch (NoSuchMethodException | RuntimeException | LinkageError e) {
				// An unreadable class is routed to DH's map, the choice that keeps its semantics.
				return Boolean.TRUE;
			}
		}
	};
}
