package bons.furious.patch.vanilla_chunk_codecs;

/**
 * An open-addressing table keyed by reference identity. Reads take no lock; writes are
 * synchronized, and growth builds a new array that is published through the volatile field.
 */
final class IdentityTable {
	/** One slot holds key and value together, so a reader never sees a key without its value. */
	record Entry(Object key, Object value) {
	}

	/**
	 * The length must stay a power of two for the mask to work. It starts at 256 and only doubles.
	 */
	private volatile Entry[] table = new Entry[256];

	/** Guarded by this object's lock. */
	private int size;

	Object get(Object key) {
		Entry[] t = table;
		int mask = t.length - 1;
		// This probe always ends: the table is never more than half full, and entries are never
		// removed, so an empty slot is always reached.
		for (int i = System.identityHashCode(key) & mask; ; i = (i + 1) & mask) {
			Entry e = t[i];
			if (e == null) {
				return null;
			}
			if (e.key() == key) {
				return e.value();
			}
		}
	}

	/** Inserts or replaces; doubles the table when it would become more than half full. */
	synchronized void put(Object key, Object value) {
		Entry entry = new Entry(key, value);
		Entry[] t = table;
		int mask = t.length - 1;
		int i = System.identityHashCode(key) & mask;
		for (; ; i = (i + 1) & mask) {
			Entry e = t[i];
			if (e == null) {
				break;
			}
			if (e.key() == key) {
				t[i] = entry;
				return;
			}
		}
		// For example, at length 256 the 128th entry fits, since 128 * 2 = 256. The 129th entry
		// would give 258 > 256, so the table doubles to 512.
		if ((size + 1) * 2 > t.length) {
			Entry[] grown = new Entry[t.length * 2];
			int gm = grown.length - 1;
			int n = 0;
			for (Entry e : t) {
				if (e != null && e.key() != key) {
					int j = System.identityHashCode(e.key()) & gm;
					while (grown[j] != null) {
						j = (j + 1) & gm;
					}
					grown[j] = e;
					n++;
				}
			}
			int j = System.identityHashCode(key) & gm;
			while (grown[j] != null) {
				j = (j + 1) & gm;
			}
			grown[j] = entry;
			size = n + 1;
			// Published only after it is fully filled, so a reader sees either the complete old
			// array or the complete new one.
			table = grown;
			return;
		}
		// One reference write into the live array, so a reader sees either null or the whole
		// Entry.
		t[i] = entry;
		size++;
	}

	synchronized int size() {
		return size;
	}
}
