/*
 * Gives each RecipeManager one slot for a cooking recipe index, read and replaced through the
 * Holder getter and setter. The slot is typed as Object, so callers cast it themselves.
 */
package bons.furious.mixin.vanilla_cooking_recipe_index;

import bons.furious.patch.vanilla_cooking_recipe_index.CookingRecipeIndex;

import net.minecraft.world.item.crafting.RecipeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Adds {@link CookingRecipeIndex.Holder} to {@code RecipeManager}: the index is kept behind a
 * volatile reference.
 */
@Mixin(value = RecipeManager.class, remap = false, priority = 3000)
public abstract class RecipeManagerIndexMixin implements CookingRecipeIndex.Holder {

    /**
     * Volatile, so an index stored by one thread is seen by other threads that read it afterwards.
     */
    @Unique private volatile Object bons$cookingIndex;

    @Override
    public Object bons$cookingIndex() {
        return this.bons$cookingIndex;
    }

    @Override
    public void bons$cookingIndex(Object index) {
        this.bons$cookingIndex = index;
    }

}
