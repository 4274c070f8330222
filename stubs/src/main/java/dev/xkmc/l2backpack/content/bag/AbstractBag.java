// Stand-in for L2 Backpack's AbstractBag: only the members this project calls or its mixins name.
package dev.xkmc.l2backpack.content.bag;

import dev.xkmc.l2backpack.init.registrate.LBItems;
import java.util.ArrayList;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public abstract class AbstractBag extends Item {
    public static int copies;

    public abstract int getInvSize(ItemStack stack);

    public NonNullList<ItemStack> getContent(ItemStack stack) {
        copies++;
        NonNullList<ItemStack> list = new NonNullList<>(new ArrayList<>()) {};
        ItemContainerContents contents = stack.get(LBItems.BAG_CONTENT);
        if (contents != null) for (ItemStack s : contents.nonEmptyItems()) list.add(s.copy());
        return list;
    }

    public int getOccupied(ItemStack stack) {
        int n = 0;
        for (ItemStack s : getContent(stack)) if (!s.isEmpty()) n++;
        return n;
    }
}
