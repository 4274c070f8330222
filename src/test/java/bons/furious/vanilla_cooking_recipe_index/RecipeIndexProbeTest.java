/*
 * Confirms that once RecipeManager, AbstractCookingRecipe and Ingredient are loaded, the probe's
 * private bits field equals CookingRecipeIndex.PROBE_ALL.
 */
package bons.furious.vanilla_cooking_recipe_index;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.vanilla_cooking_recipe_index.CookingRecipeIndex;
import bons.furious.patch.vanilla_cooking_recipe_index.RecipeIndexProbe;
import java.lang.reflect.Field;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import org.junit.jupiter.api.Test;

class RecipeIndexProbeTest {
    @Test
    void theProbeAttestsTheThreeClassesAsShipped() throws Exception {
        // loading the three targets weaves them; the plugin's postApply runs the probe
        for (Class<?> target : new Class<?>[] {RecipeManager.class, AbstractCookingRecipe.class, Ingredient.class}) {
            // Class.forName initialises each class by name, which a class literal alone does not
            // do.
            Class.forName(target.getName());
        }
        Field bits = RecipeIndexProbe.class.getDeclaredField("bits");
        bits.setAccessible(true);
        // bits is static, so it is read with a null instance.
        assertEquals(CookingRecipeIndex.PROBE_ALL, bits.getInt(null));
    }
}
