// Stand-in for the targeted mod's ItemStackUtil: only the members this project calls or its mixins name.
package vazkii.patchouli.common.util;

import net.minecraft.world.item.ItemStack;

import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.book.BookRegistry;

public class ItemStackUtil {
    public static Book getBookFromStack(ItemStack stack) {
        for (Book book : BookRegistry.INSTANCE.books.values()) {
            if (ItemStack.isSameItem(book.getBookItem(), stack)) return book;
        }
        return null;
    }
}
