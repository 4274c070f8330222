// Stand-in for the targeted mod's IJeiGrindstoneRecipe: only the members this project calls or its mixins name.
package mezz.jei.api.recipe.vanilla;

public interface IJeiGrindstoneRecipe {
}
