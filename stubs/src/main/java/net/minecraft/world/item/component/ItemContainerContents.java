// Stand-in for Minecraft's ItemContainerContents: only the members this project calls or its mixins name.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    private List<ItemStack> items = List.of();

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        ItemContainerContents contents = new ItemContainerContents();
        contents.items = items.stream().map(ItemStack::copy).toList();
        return contents;
    }

    public int getSlots() { return items.size(); }

    public Iterable<ItemStack> nonEmptyItems() { return () -> items.stream().filter(s -> !s.isEmpty()).iterator(); }
}
