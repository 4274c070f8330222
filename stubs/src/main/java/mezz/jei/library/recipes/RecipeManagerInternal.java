// Stand-in for the targeted mod's RecipeManagerInternal: only the members this project calls or its mixins name.
package mezz.jei.library.recipes;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

public class RecipeManagerInternal {
    public void addRecipes(RecipeType<?> recipeType, List<?> recipes) {
    }
}
