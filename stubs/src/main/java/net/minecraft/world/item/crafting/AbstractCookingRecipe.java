// Stand-in for Minecraft's AbstractCookingRecipe: only the members this project calls or its mixins name.
package net.minecraft.world.item.crafting;

import net.minecraft.world.level.Level;

public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    protected Ingredient ingredient;

    @Override
    public boolean matches(SingleRecipeInput input, Level level) { return ingredient != null && ingredient.test(input.item()); }
}
