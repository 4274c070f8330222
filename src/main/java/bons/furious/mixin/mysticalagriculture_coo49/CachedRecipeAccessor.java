/*
 * Gives code outside CachedRecipe a way to overwrite its private recipe field.
 */
package bons.furious.mixin.mysticalagriculture_coo49;

import com.blakebr0.cucumber.inventory.CachedRecipe;

import net.minecraft.world.item.crafting.Recipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = CachedRecipe.class, remap = false)
public interface CachedRecipeAccessor {
    /**
     * Mixin generates the body, which writes v straight into the recipe field.
     */
    @Accessor("recipe") void bons$mysticalagricultureCachedRecipe(Recipe<?> v);
}
