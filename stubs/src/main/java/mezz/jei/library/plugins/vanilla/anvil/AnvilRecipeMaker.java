// Stand-in for the targeted mod's AnvilRecipeMaker: only the members this project calls or its mixins name.
package mezz.jei.library.plugins.vanilla.anvil;

import java.util.List;

import mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe;

public class AnvilRecipeMaker {
    public List<IJeiAnvilRecipe> getAnvilRecipes() {
        return List.of();
    }
}
