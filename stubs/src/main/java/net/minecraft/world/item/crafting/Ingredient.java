// Stand-in for Minecraft's Ingredient: only the members this project calls or its mixins name.
package net.minecraft.world.item.crafting;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;

public final class Ingredient implements Predicate<ItemStack> {
    private ICustomIngredient customIngredient;

    @Override
    public boolean test(ItemStack stack) { return false; }
}
