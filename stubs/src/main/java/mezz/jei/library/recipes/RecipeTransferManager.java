// Stand-in for the targeted mod's RecipeTransferManager: only the members this project calls or its mixins name.
package mezz.jei.library.recipes;

public class RecipeTransferManager {
}
