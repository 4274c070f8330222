// Stand-in for the targeted mod's SoulExtractionRecipe: only the members this project calls or its mixins name.
package com.blakebr0.mysticalagriculture.crafting.recipe;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;

public class SoulExtractionRecipe implements Recipe<CraftingInput> {
    private final Ingredient input;

    public SoulExtractionRecipe(Ingredient input) {
        this.input = input;
    }

    @Override
    public boolean matches(CraftingInput inventory, Level level) {
        return input.test(inventory.getItem(0));
    }

    public NonNullList<Ingredient> getIngredients() {
        return new NonNullList<>(List.of(input)) {};
    }
}
