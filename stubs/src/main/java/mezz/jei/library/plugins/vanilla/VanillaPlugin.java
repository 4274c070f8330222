// Stand-in for the targeted mod's VanillaPlugin: only the members this project calls or its mixins name.
package mezz.jei.library.plugins.vanilla;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.plugins.vanilla.anvil.AnvilRecipeMaker;
import mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipeMaker;

public class VanillaPlugin {
    public void registerRecipes(IRecipeRegistration registration) {
        IIngredientManager ingredientManager = registration.getIngredientManager();
        registration.addRecipes(RecipeTypes.ANVIL, new AnvilRecipeMaker(ingredientManager).getAnvilRecipes());
        registration.addRecipes(RecipeTypes.GRINDSTONE, GrindstoneRecipeMaker.getGrindstoneRecipes(ingredientManager, null, null, null));
    }
}
