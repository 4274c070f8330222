// Stand-in for the targeted mod's Book: only the members this project calls or its mixins name.
package vazkii.patchouli.common.book;

import net.minecraft.world.item.ItemStack;

public class Book {
    private ItemStack bookItem;

    public ItemStack getBookItem() {
        return bookItem;
    }
}
