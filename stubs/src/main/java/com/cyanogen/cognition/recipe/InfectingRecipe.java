// Stand-in for the targeted mod's InfectingRecipe: only the members this project calls or its mixins name.
package com.cyanogen.cognition.recipe;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;

public class InfectingRecipe implements Recipe<RecipeInput> {
}
