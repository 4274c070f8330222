// Stand-in for the targeted mod's IRecipeRegistration: only the members this project calls or its mixins name.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IIngredientManager;

public interface IRecipeRegistration {
    IIngredientManager getIngredientManager();

    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
}
