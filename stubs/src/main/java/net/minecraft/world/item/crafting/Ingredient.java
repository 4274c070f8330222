// Stand-in for Minecraft's Ingredient: only the members this project calls or its mixins name.
package net.minecraft.world.item.crafting;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;

public final class Ingredient implements Predicate<ItemStack> {
    private ICustomIngredient customIngredient;
    private ItemStack[] items = new ItemStack[0];

    public static Ingredient of(ItemStack... stacks) {
        Ingredient ingredient = new Ingredient();
        ingredient.items = stacks.clone();
        return ingredient;
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        // Ignores customIngredient; in NeoForge a custom ingredient decides the test itself.
        for (ItemStack item : items) {
            if (stack.is(item.getItem())) return true;
        }
        return false;
    }

    public ItemStack[] getItems() { return items; }

    public boolean isEmpty() { return customIngredient == null && items.length == 0; }

    public boolean isCustom() { return customIngredient != null; }
}
