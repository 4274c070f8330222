// Stand-in for Minecraft's CraftingInput: only the members this project calls or its mixins name.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class CraftingInput implements RecipeInput {
    private final List<ItemStack> items;

    private CraftingInput(List<ItemStack> items) {
        this.items = items;
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return new CraftingInput(List.copyOf(items));
    }

    @Override
    public ItemStack getItem(int index) { return items.get(index); }

    @Override
    public int size() { return items.size(); }
}
