package bons.furious.patch.vanilla_tick_lists;

import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.level.block.entity.TickingBlockEntity;

/** Removes the removed block-entity tickers from a level's list in one pass after the walk. */
public final class TickerCompaction {

    private TickerCompaction() {}

    /** One per level: the walk over its ticker list and the positions marked for removal. */
    public static final class Marks {
        private final BitSet marked = new BitSet();
        private List<TickingBlockEntity> list;
        private Walk walk;

        public Marks() {}

        /** Starts a walk over the list; marks left from an unfinished walk are dropped. */
        public Iterator<TickingBlockEntity> start(final List<TickingBlockEntity> list) {
            this.marked.clear();
            this.list = list;
            return this.walk = new Walk(list.iterator());
        }

        /** Marks the walk's current element for removal; any other iterator removes as usual. */
        public void remove(final Iterator<?> iterator) {
            final Walk w = this.walk;
            if (iterator == w && w.index > 0) this.marked.set(w.index - 1);
            else iterator.remove();
        }

        /** Removes the marked elements in one pass, keeping the others in order, and resets. */
        public void finish() {
            final List<TickingBlockEntity> l = this.list;
            this.list = null;
            this.walk = null;
            if (l == null || this.marked.isEmpty()) return;
            final int n = l.size();
            int w = this.marked.nextSetBit(0);
            if (w >= n) {
                this.marked.clear();
                return;
            }
            for (int r = w + 1; r < n; r++) {
                if (!this.marked.get(r)) l.set(w++, l.get(r));
            }
            l.subList(w, n).clear();
            this.marked.clear();
        }
    }

    /** The list's own iterator, counting the elements it has handed out. */
    private static final class Walk implements Iterator<TickingBlockEntity> {
        private final Iterator<TickingBlockEntity> inner;
        int index;

        Walk(final Iterator<TickingBlockEntity> inner) {
            this.inner = inner;
        }

        @Override
        public boolean hasNext() {
            return this.inner.hasNext();
        }

        @Override
        public TickingBlockEntity next() {
            final TickingBlockEntity t = this.inner.next();
            this.index++;
            return t;
        }

        /** A real removal (when the walk's removal is not redirected); later marks stay aligned. */
        @Override
        public void remove() {
            this.inner.remove();
            this.index--;
        }
    }
}
