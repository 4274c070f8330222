/*
 * Swaps L2 Complements' player set for a copy-on-write SnapshotSet, copying any shipped elements
 * into it. Readers take the published array with acquire semantics and scan it without a lock.
 * Each add or remove builds a new array and publishes it with release semantics.
 */
package bons.furious.patch.l2complements_coo49;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Replaces L2 Complements' chain-digging player set with a snapshot set that can be read from
 * another thread while it is changed.
 */
public final class BreakerSet {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.l2complementsBreakerSetConcurrent", "true"));

	private BreakerSet() {}

	public static <T> Set<T> replace(Set<T> shipped) {
		Set<T> set = newSet();
		if (shipped != null) {
			set.addAll(shipped);
		}
		// Logs on every call, since replace keeps no flag of its own.
		LOGGER.info("Bons and Furious: l2complements_breaker_set_concurrent applies (L2 Complements' chain-digging player set is safe to read from the client thread)");
		return set;
	}

	public static <T> Set<T> newSet() {
		return new SnapshotSet<>();
	}

	/** Copy-on-write set: every change publishes a new array, readers work on a snapshot. */
	public static final class SnapshotSet<E> extends AbstractSet<E> {
		private static final Object[] EMPTY = new Object[0];

		private static final VarHandle ITEMS;
		static {
			try {
				ITEMS = MethodHandles.lookup().findVarHandle(SnapshotSet.class, "items", Object[].class);
			} catch (ReflectiveOperationException e) {
				throw new ExceptionInInitializerError(e);
			}
		}

		@SuppressWarnings("FieldMayBeFinal") // mutated only through ITEMS
		private Object[] items = EMPTY;

		/**
		 * Pairs with setRelease in the writers, so a reader never sees a published array before
		 * its elements are written.
		 */
		private Object[] snapshot() {
			return (Object[]) ITEMS.getAcquire(this);
		}

		@Override public boolean contains(Object o) {
			for (Object x : snapshot()) {
				if (Objects.equals(x, o)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * A duplicate returns false and publishes nothing; adding c to [a, b] publishes a fresh
		 * [a, b, c].
		 */
		@Override public boolean add(E e) {
			Object[] a = snapshot();
			for (Object x : a) {
				if (Objects.equals(x, e)) {
					return false;
				}
			}
			Object[] b = Arrays.copyOf(a, a.length + 1);
			b[a.length] = e;
			ITEMS.setRelease(this, b);
			return true;
		}

		@Override public boolean remove(Object o) {
			Object[] a = snapshot();
			for (int i = 0; i < a.length; i++) {
				if (Objects.equals(a[i], o)) {
					// Removing index 1 from [a, b, c] copies one element before it and one after
					// it, giving [a, c]; emptying a one-element array reuses the shared EMPTY.
					Object[] b = a.length == 1 ? EMPTY : new Object[a.length - 1];
					System.arraycopy(a, 0, b, 0, i);
					System.arraycopy(a, i + 1, b, i, a.length - i - 1);
					ITEMS.setRelease(this, b);
					return true;
				}
			}
			return false;
		}

		@Override public void clear() {
			ITEMS.setRelease(this, EMPTY);
		}

		@Override public int size() {
			return snapshot().length;
		}

		@Override public Iterator<E> iterator() {
			// The iterator walks the array taken here and never sees later changes; its remove
			// deletes by value from whatever array is current.
			Object[] a = snapshot();
			return new Iterator<>() {
				private int i;

				@Override public boolean hasNext() {
					return i < a.length;
				}

				@SuppressWarnings("unchecked")
				@Override public E next() {
					if (i >= a.length) {
						throw new NoSuchElementException();
					}
					return (E) a[i++];
				}

				@Override public void remove() {
					if (i == 0) {
						throw new IllegalStateException();
					}
					SnapshotSet.this.remove(a[i - 1]);
				}
			};
		}
	}
}
