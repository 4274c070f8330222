package bons.furious.mixin.vanilla_cooking_recipe_index;

import net.minecraft.world.item.crafting.Ingredient;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Empty probe mixin targeting {@link Ingredient}.
 */
@Mixin(value = Ingredient.class, remap = false, priority = 3000)
public abstract class IngredientProbeMixin {
}
