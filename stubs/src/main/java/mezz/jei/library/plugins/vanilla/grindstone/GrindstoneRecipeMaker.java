// Stand-in for the targeted mod's GrindstoneRecipeMaker: only the members this project calls or its mixins name.
package mezz.jei.library.plugins.vanilla.grindstone;

import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.platform.IPlatformIngredientHelper;
import mezz.jei.common.platform.IPlatformRecipeHelper;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Here platformHelper, ingredientHelper and grindstoneMenu go unused, canEnchant is always false,
 * and each stack gives one empty recipe; JEI fills its grindstone recipes with real input and
 * output stacks.
 */
public class GrindstoneRecipeMaker {
    public static List<IJeiGrindstoneRecipe> getGrindstoneRecipes(IIngredientManager ingredientManager, IPlatformRecipeHelper platformHelper, IPlatformIngredientHelper ingredientHelper, GrindstoneMenu grindstoneMenu) {
        return getRepairRecipes(platformHelper, ingredientManager, grindstoneMenu).toList();
    }

    private static Stream<IJeiGrindstoneRecipe> getRepairRecipes(IPlatformRecipeHelper platformHelper, IIngredientManager ingredientManager, GrindstoneMenu grindstoneMenu) {
        return ingredientManager.getAllItemStacks().stream()
            .map(stack -> getGrindstoneRecipe(platformHelper, grindstoneMenu, stack, stack, ResourceLocation.withDefaultNamespace("grindstone.repair")));
    }

    private static boolean canEnchant(IPlatformRecipeHelper platformHelper, ItemStack stack, Holder<Enchantment> enchantment, ResourceLocation enchantmentId) {
        return false;
    }

    private static IJeiGrindstoneRecipe getGrindstoneRecipe(IPlatformRecipeHelper platformHelper, GrindstoneMenu grindstoneMenu, ItemStack topInput, ItemStack bottomInput, ResourceLocation uid) {
        return new IJeiGrindstoneRecipe() {};
    }

    public static void clearCache() {
        GrindstoneHelper.GRINDSTONE_MENU = null;
    }
}
