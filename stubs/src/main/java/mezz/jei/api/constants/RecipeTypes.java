// Stand-in for the targeted mod's RecipeTypes: only the members this project calls or its mixins name.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe;
import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;
import net.minecraft.resources.ResourceLocation;

public class RecipeTypes {
    public static final RecipeType<IJeiAnvilRecipe> ANVIL = new RecipeType<>(ResourceLocation.fromNamespaceAndPath("minecraft", "anvil"), IJeiAnvilRecipe.class);
    public static final RecipeType<IJeiGrindstoneRecipe> GRINDSTONE = new RecipeType<>(ResourceLocation.fromNamespaceAndPath("minecraft", "grindstone"), IJeiGrindstoneRecipe.class);
}
