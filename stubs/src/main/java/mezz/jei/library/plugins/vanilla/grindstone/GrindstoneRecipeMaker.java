// Stand-in for the targeted mod's GrindstoneRecipeMaker: only the members this project calls or its mixins name.
package mezz.jei.library.plugins.vanilla.grindstone;

import java.util.List;

import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.platform.IPlatformIngredientHelper;
import mezz.jei.common.platform.IPlatformRecipeHelper;
import net.minecraft.world.inventory.GrindstoneMenu;

public class GrindstoneRecipeMaker {
    public static List<IJeiGrindstoneRecipe> getGrindstoneRecipes(IIngredientManager ingredientManager, IPlatformRecipeHelper platformHelper, IPlatformIngredientHelper ingredientHelper, GrindstoneMenu grindstoneMenu) {
        return List.of();
    }

    public static void clearCache() {
    }
}
