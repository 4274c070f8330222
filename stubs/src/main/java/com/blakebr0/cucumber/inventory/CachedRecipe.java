// Stand-in for the targeted mod's CachedRecipe: only the members this project calls or its mixins name.
package com.blakebr0.cucumber.inventory;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class CachedRecipe {
    private final RecipeType<?> type;
    private Recipe<?> recipe;

    public CachedRecipe(RecipeType<?> type) {
        this.type = type;
    }

    public boolean check(RecipeInput input, Level level) {
        level.getRecipeManager();
        return false;
    }
}
