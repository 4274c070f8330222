/*
 * A fastutil array list used for GeckoLib bone containers. Every mutating override calls the
 * parent and then advances the shared GeckoBoneMemo.VERSION counter, so anyone who read the
 * counter earlier can see that some counting list has changed since. The counter is shared by all
 * instances, so a change in any one list advances it for every reader. The exposed latch is read
 * by GeckoBoneMemo before it indexes a list; an exposed list makes the whole model unindexable.
 */
package bons.furious.patch.geckolib_lean;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Collection;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

// ObjectArrayList that bumps GeckoBoneMemo.VERSION on every structural mutation and
// remembers whether its raw backing array was ever handed out (elements())
public final class CountingBoneList<K> extends ObjectArrayList<K> {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by elements() and never cleared.
     */
    private boolean exposed;

    /**
     * The counter only grows, so comparing two readings detects any number of mutations in
     * between.
     */
    private static void changed() {
        GeckoBoneMemo.VERSION.incrementAndGet();
    }

    @Override
    public void add(int index, K k) {
        super.add(index, k);
        changed();
    }

    @Override
    public boolean add(K k) {
        // The counter is bumped even when nothing was stored; an extra bump is harmless because it
        // only makes a reader see a change.
        boolean r = super.add(k);
        changed();

        return r;
    }

    /**
     * Bulk operations bump in finally, so the counter still advances if the parent throws partway
     * through and the list is left half changed.
     */
    @Override
    public boolean addAll(int index, Collection<? extends K> c) {
        try {
            return super.addAll(index, c);
        } finally {
            changed();
        }
    }

    @Override
    public boolean addAll(int index, ObjectList<? extends K> l) {
        try {
            return super.addAll(index, l);
        } finally {
            changed();
        }
    }

    @Override
    public boolean addAll(Collection<? extends K> c) {
        try {
            return super.addAll(c);
        } finally {
            changed();
        }
    }

    @Override
    public boolean addAll(ObjectList<? extends K> l) {
        try {
            return super.addAll(l);
        } finally {
            changed();
        }
    }

    @Override
    public K remove(int index) {
        K r = super.remove(index);
        changed();

        return r;
    }

    @Override
    public boolean remove(Object k) {
        // The counter advances even when the element was absent and the list is unchanged.
        boolean r = super.remove(k);
        changed();

        return r;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        try {
            return super.removeAll(c);
        } finally {
            changed();
        }
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        try {
            return super.retainAll(c);
        } finally {
            changed();
        }
    }

    @Override
    public boolean removeIf(Predicate<? super K> filter) {
        // A predicate that throws after some removals still leaves a bumped counter, because the
        // bump is in finally.
        try {
            return super.removeIf(filter);
        } finally {
            changed();
        }
    }

    @Override
    public K set(int index, K k) {
        K r = super.set(index, k);
        changed();

        return r;
    }

    @Override
    public void clear() {
        super.clear();
        changed();
    }

    /**
     * This can truncate the list or grow it with null padding; both count as changes.
     */
    @Override
    public void size(int size) {
        super.size(size);
        changed();
    }

    @Override
    public void removeElements(int from, int to) {
        super.removeElements(from, to);
        changed();
    }

    @Override
    public void addElements(int index, K[] a, int offset, int length) {
        super.addElements(index, a, offset, length);
        changed();
    }

    @Override
    public void addElements(int index, K[] a) {
        super.addElements(index, a);
        changed();
    }

    @Override
    public void setElements(int index, K[] a, int offset, int length) {
        super.setElements(index, a, offset, length);
        changed();
    }

    @Override
    public void setElements(int index, K[] a) {
        super.setElements(index, a);
        changed();
    }

    @Override
    public void setElements(K[] a) {
        super.setElements(a);
        changed();
    }

    @Override
    public void sort(Comparator<? super K> comp) {
        // A comparator that throws midway may leave the list partly reordered, so the bump is in
        // finally.
        try {
            super.sort(comp);
        } finally {
            changed();
        }
    }

    @Override
    public void unstableSort(Comparator<? super K> comp) {
        try {
            super.unstableSort(comp);
        } finally {
            changed();
        }
    }

    @Override
    public void replaceAll(UnaryOperator<K> operator) {
        try {
            super.replaceAll(operator);
        } finally {
            changed();
        }
    }

    /**
     * The stack-style push and pop are covered as well, so mutations made through them are counted
     * too.
     */
    @Override
    public void push(K o) {
        super.push(o);
        changed();
    }

    @Override
    public K pop() {
        K r = super.pop();
        changed();

        return r;
    }

    // Once the raw array leaves the class, mutations can no longer be observed, so the
    // list is latched as exposed for good
    @Override
    public K[] elements() {
        exposed = true;
        // The caller may write through the returned array at once, so this call counts as a change
        // as well.
        changed();

        return super.elements();
    }

    /**
     * A true result means writes may have bypassed the counter, so the contents can't be trusted
     * to match any earlier reading.
     */
    public boolean exposed() {
        return exposed;
    }
}
