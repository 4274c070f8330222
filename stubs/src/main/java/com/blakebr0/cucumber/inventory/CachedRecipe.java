// Stand-in for the targeted mod's CachedRecipe: only the members this project calls or its mixins name.
package com.blakebr0.cucumber.inventory;

import java.util.Optional;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Asks the level's recipe manager for a match of its type and keeps the result.
 */
public class CachedRecipe {
    private final RecipeType<?> type;
    private Recipe<?> recipe;

    public CachedRecipe(RecipeType<?> type) {
        this.type = type;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean check(RecipeInput input, Level level) {
        Optional<RecipeHolder<?>> found = level.getRecipeManager().getRecipeFor((RecipeType) type, input, level);
        recipe = found.map(h -> (Recipe<?>) h.value()).orElse(null);
        return recipe != null;
    }
}
