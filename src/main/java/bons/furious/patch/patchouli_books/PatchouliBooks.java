package bons.furious.patch.patchouli_books;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.book.BookRegistry;
import vazkii.patchouli.common.item.ItemModBook;

/**
 * Patchouli {@code patchouli_book_item_prefilter}: answer book-from-stack lookups from a
 * snapshot of the loaded books' items, indexed by item, instead of walking every book.
 * While the snapshot is still partial, lookups walk the books linearly.
 */
public final class PatchouliBooks {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Kill switch, read on every lookup.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.patchouliBookItemPrefilter", "true"));

    /**
     * Shadow verification: run Patchouli's own lookup, compare it with the prefilter's
     * answer and return Patchouli's answer.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.patchouliBookItemPrefilter.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Shared zero-length array for "no books"; having no elements, it can never be written to, so
     * every snapshot can share it.
     */
    private static final int[] NO_BOOKS = new int[0];

    /**
     * Bumped by {@link #booksChanged}; a changed epoch makes {@link #current} rebuild the
     * snapshot.
     */
    private static volatile int epoch;

    private static volatile Snapshot snapshot;

    private static volatile boolean announced;

    /**
     * The prefilter's snapshot of the loaded books: {@code books[i]} / {@code stacks[i]}
     * in map order. Stacks are filled lazily; until all are known the snapshot is partial
     * and lookups walk linearly. A complete snapshot indexes the books by item, with the
     * books whose stack is empty kept in {@code loose}.
     */
    private record Snapshot(Map<?, ?> map, int size, int epoch, Book[] books, ItemStack[] stacks,
                            boolean complete, IdentityHashMap<Item, int[]> index, int[] loose) {}

    private PatchouliBooks() {}

    /**
     * Called when the loaded books change.
     */
    public static void booksChanged() {
        // The epoch is only compared for equality in current, so wrapping past Integer.MAX_VALUE
        // still counts as a change.
        epoch++;
    }

    /**
     * Replacement for Patchouli's lookup of the book belonging to a stack.
     */
    public static Book bookFromStack(ItemStack stack, Operation<Book> original) {
        // With shadow on, Patchouli's answer is always the one returned. When disabled, no
        // snapshot work is done at all.
        if (!enabled || SHADOW) {
            Book stock = original.call(stack);
            if (SHADOW && enabled) {
                shadow(stack, stock);
            }
            return stock;
        }
        // Patchouli's own book items are left to Patchouli's lookup.
        Item item = stack.getItem();
        if (item instanceof ItemModBook) {
            return original.call(stack);
        }
        // The snapshot is taken again on every lookup, so a replaced or resized books map is
        // picked up without booksChanged.
        Snapshot s = current(BookRegistry.INSTANCE.books);
        if (!s.complete()) {
            // Partial snapshot: walk the books in order, filling in missing stacks.
            return walk(s, stack);
        }
        if (!announced) {
            announce();
        }
        return lookup(s, item);
    }

    /**
     * Returns the snapshot for the map, rebuilding it when the map, its size or the epoch
     * changed.
     */
    private static Snapshot current(Map<?, Book> map) {
        Snapshot s = snapshot;
        int size = map.size();
        int e = epoch;
        // Reuse needs the same map instance, the same size and the same epoch. A same-size change
        // of contents is only seen through booksChanged.
        if (s != null && s.map() == map && s.size() == size && s.epoch() == e) return s;
        // Books keep the map's iteration order, and that order decides which book wins when
        // several share an item.
        Book[] books = map.values().toArray(new Book[0]);
        // An empty map gives a complete snapshot at once, so lookups answer null without walking.
        s = books.length == 0
                ? new Snapshot(map, 0, e, books, new ItemStack[0], true,
                        new IdentityHashMap<>(), NO_BOOKS)
                : new Snapshot(map, books.length, e, books, new ItemStack[books.length], false, null, NO_BOOKS);
        snapshot = s;
        return s;
    }

    static Book lookup(Snapshot s, Item item) {
        ItemStack[] stacks = s.stacks();
        if (item == Items.AIR) {
            // Empty stacks are not indexed by item, so AIR checks every stack in order.
            for (int i = 0; i < stacks.length; i++) {
                if (stacks[i].is(item)) return s.books()[i];
            }
            return null;
        }
        // Items that no book uses get NO_BOOKS, so the candidate loop ends at once.
        int[] cand = s.index().getOrDefault(item, NO_BOOKS);
        int[] loose = s.loose();
        if (loose.length == 0) {
            // No empty stacks: only the indexed candidates can match.
            for (int i : cand) {
                if (stacks[i].is(item)) return s.books()[i];
            }
            return null;
        }
        // Merge the candidates and the empty stacks in ascending book order, so the first
        // match is the one the linear walk would find.
        int a = 0;
        int b = 0;
        int i;
        // Both arrays are ascending, because publish appends indices in increasing order. For
        // example, cand [1, 4] and loose [2] are visited as 1, 2, 4.
        do {
            if (a >= cand.length && b >= loose.length) return null;
            i = (b >= loose.length || (a < cand.length && cand[a] < loose[b]))
                    ? cand[a++]
                    : loose[b++];
        } while (!stacks[i].is(item));
        return s.books()[i];
    }

    /**
     * Linear walk over the books in order, fetching missing stacks lazily and publishing
     * them afterwards.
     */
    private static Book walk(Snapshot s, ItemStack stack) {
        // Work on a copy, so the array of an already published snapshot is never written.
        ItemStack[] known = s.stacks().clone();
        try {
            for (int i = 0; i < known.length; i++) {
                ItemStack st = known[i];
                // The walk stops at the first match, so later stacks stay null and the snapshot
                // stays partial.
                if (st == null) known[i] = st = s.books()[i].getBookItem();
                // isSameItem compares only the items, ignoring count and other stack data.
                if (ItemStack.isSameItem(st, stack)) return s.books()[i];
            }
            return null;
        } finally {
            // Publishing in finally keeps the stacks fetched so far even after an early return or
            // an exception.
            publish(s, known);
        }
    }

    /**
     * Publish the known stacks as a new snapshot, building the item index once every stack
     * is known. Nothing is published if another snapshot replaced {@code s} meanwhile.
     */
    private static void publish(Snapshot s, ItemStack[] known) {
        // If current or another publish replaced s meanwhile, these stacks are dropped rather than
        // overwriting the newer snapshot.
        if (snapshot != s) return;
        boolean complete = true;
        for (ItemStack st : known) {
            if (st == null) { complete = false; break; }
        }
        if (!complete) {
            snapshot = new Snapshot(s.map(), s.size(), s.epoch(), s.books(), known,
                    false, null, NO_BOOKS);
            return;
        }
        IdentityHashMap<Item, int[]> index = new IdentityHashMap<>();
        List<Integer> loose = new ArrayList<>();
        for (int i = 0; i < known.length; i++) {
            // Empty stacks are not indexed by item; lookup merges them with the candidates in book
            // order.
            if (known[i].isEmpty()) {
                loose.add(i);
            } else {
                Item it = known[i].getItem();
                int[] old = index.get(it);
                // Each item's array grows by one, in increasing book order. For example, an item
                // at books 0 and 3 gets [0, 3].
                int[] grown = old == null ? new int[1] : Arrays.copyOf(old, old.length + 1);
                grown[grown.length - 1] = i;
                index.put(it, grown);
            }
        }
        snapshot = new Snapshot(s.map(), s.size(), s.epoch(), s.books(), known, true, index,
                loose.stream().mapToInt(Integer::intValue).toArray());
    }

    private static void shadow(ItemStack stack, Book stock) {
        Item item = stack.getItem();
        if (item instanceof ItemModBook) return;
        Snapshot s = current(BookRegistry.INSTANCE.books);
        if (!s.complete()) {
            // Keep filling the snapshot in shadow mode too; Patchouli's answer stands.
            ItemStack[] known = s.stacks().clone();
            for (int i = 0; i < known.length; i++) {
                if (known[i] == null) known[i] = s.books()[i].getBookItem();
                // Fill only up to and including the book Patchouli chose. When stock is null,
                // every stack gets fetched.
                if (s.books()[i] == stock) break;
            }
            publish(s, known);
            return;
        }
        Book ours = lookup(s, item);
        SHADOW_CHECKS.incrementAndGet();
        if (ours != stock) {
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting.
            if (n <= 20L) {
                LOGGER.warn(
                        "Bons and Furious: patchouli_book_item_prefilter shadow mismatch #{} for {}: Patchouli {}, prefilter {}",
                        n, stack, String.valueOf(stock), String.valueOf(ours));
            }
        }
    }

    private static void announce() {
        announced = true;
        LOGGER.info(
                "Bons and Furious: patchouli_book_item_prefilter applies (guide book lookups answered from an index of the loaded books' items)");
    }
}
