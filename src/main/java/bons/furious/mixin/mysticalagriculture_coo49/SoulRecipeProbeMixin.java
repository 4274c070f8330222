/*
 * Empty mixin on SoulExtractionRecipe at priority 3000; it adds one private static method with an
 * empty body and changes no recipe behaviour.
 */
package bons.furious.mixin.mysticalagriculture_coo49;

import com.blakebr0.mysticalagriculture.crafting.recipe.SoulExtractionRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = SoulExtractionRecipe.class, priority = 3000, remap = false)
public abstract class SoulRecipeProbeMixin {

    @Unique private static void bons$mysticalagricultureSoulRecipeProbe() {}
}
