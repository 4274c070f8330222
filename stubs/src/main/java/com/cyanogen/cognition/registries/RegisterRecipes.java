// Stand-in for the targeted mod's RegisterRecipes: only the members this project calls or its mixins name.
package com.cyanogen.cognition.registries;

import com.cyanogen.cognition.recipe.InfectingRecipe;

import java.util.function.Supplier;

import net.minecraft.world.item.crafting.RecipeType;

public class RegisterRecipes {
    public static Supplier<RecipeType<InfectingRecipe>> INFECTING_TYPE = () -> null;
}
