package bons.furious.mixin.vanilla_cooking_recipe_index;

import net.minecraft.world.item.crafting.AbstractCookingRecipe;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Empty probe mixin targeting {@link AbstractCookingRecipe}.
 */
@Mixin(value = AbstractCookingRecipe.class, remap = false, priority = 3000)
public abstract class AbstractCookingRecipeProbeMixin {
}
