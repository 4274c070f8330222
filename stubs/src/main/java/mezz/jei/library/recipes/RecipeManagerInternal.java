// Stand-in for the targeted mod's RecipeManagerInternal: only the members this project calls or its mixins name.
package mezz.jei.library.recipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.recipe.RecipeType;

public class RecipeManagerInternal {
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();

    public void addRecipes(RecipeType<?> recipeType, List<?> recipes) {
        this.recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(recipes);
    }
}
