/*
 * Applies an empty mixin to Ingredient at priority 3000; it adds one private static method with an
 * empty body and alters no Ingredient code.
 */
package bons.furious.mixin.mysticalagriculture_coo49;

import net.minecraft.world.item.crafting.Ingredient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = Ingredient.class, priority = 3000, remap = false)
public abstract class IngredientProbeMixin {

    @Unique private static void bons$mysticalagricultureIngredientProbe() {}
}
