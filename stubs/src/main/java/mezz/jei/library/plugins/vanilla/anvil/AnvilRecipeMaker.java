// Stand-in for the targeted mod's AnvilRecipeMaker: only the members this project calls or its mixins name.
package mezz.jei.library.plugins.vanilla.anvil;

import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe;
import mezz.jei.api.runtime.IIngredientManager;

/**
 * Here each stack yields two empty recipes, one per stream, whereas JEI builds recipes from valid
 * repair and enchanting pairs.
 */
public class AnvilRecipeMaker {
    private final IIngredientManager ingredientManager;

    public AnvilRecipeMaker(IIngredientManager ingredientManager) {
        this.ingredientManager = ingredientManager;
    }

    public List<IJeiAnvilRecipe> getAnvilRecipes() {
        return Stream.concat(getRepairRecipes(), getBookEnchantmentRecipes()).toList();
    }

    private Stream<IJeiAnvilRecipe> getRepairRecipes() {
        return ingredientManager.getAllItemStacks().stream().map(stack -> new IJeiAnvilRecipe() {});
    }

    private Stream<IJeiAnvilRecipe> getBookEnchantmentRecipes() {
        return ingredientManager.getAllItemStacks().stream().flatMap(stack -> Stream.of(new IJeiAnvilRecipe() {}));
    }
}
