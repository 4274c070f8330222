package bons.furious.patchouli_books;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.patchouli_books.PatchouliBooks;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.book.BookRegistry;
import vazkii.patchouli.common.util.ItemStackUtil;

class PatchouliBooksTest {
    /** A book that counts how often it is asked for its item. */
    static final class CountingBook extends Book {
        final ItemStack item;
        int asked;

        CountingBook(Item item) {
            this.item = new ItemStack(item, 1);
        }

        @Override
        public ItemStack getBookItem() {
            asked++;
            return item;
        }
    }

    @Test
    void lookupsAnswerFromTheItemIndex() {
        Item shared = new Item();
        CountingBook first = new CountingBook(new Item());
        CountingBook second = new CountingBook(shared);
        CountingBook third = new CountingBook(shared);
        BookRegistry.INSTANCE.books.clear();
        BookRegistry.INSTANCE.books.put(ResourceLocation.parse("test:first"), first);
        BookRegistry.INSTANCE.books.put(ResourceLocation.parse("test:second"), second);
        BookRegistry.INSTANCE.books.put(ResourceLocation.parse("test:third"), third);

        assertNull(ItemStackUtil.getBookFromStack(new ItemStack(new Item(), 1)));
        assertSame(second, ItemStackUtil.getBookFromStack(new ItemStack(shared, 1)));
        assertEquals(1, second.asked); // asked once, while the first lookup completed the snapshot
        assertEquals(1, third.asked);

        PatchouliBooks.enabled = false;
        try {
            assertSame(second, ItemStackUtil.getBookFromStack(new ItemStack(shared, 1)));
            assertEquals(2, second.asked);
        } finally {
            PatchouliBooks.enabled = true;
        }
    }
}
