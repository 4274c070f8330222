/*
 * Sends every addRecipes call on JEI's internal recipe manager to Deferral.beforeAdd before the
 * original body runs, passing the manager, the recipe type and the list. When beforeAdd returns
 * true, the call is cancelled and the manager adds nothing itself. Otherwise the original add
 * proceeds unchanged.
 */
package bons.furious.mixin.jei_deferral;

import bons.furious.patch.jei_deferral.Deferral;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.library.recipes.RecipeManagerInternal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link Deferral} see each {@link RecipeManagerInternal#addRecipes} call first and cancels
 * the add when it takes the recipes over.
 */
@Mixin(value = RecipeManagerInternal.class, remap = false)
public abstract class RecipeManagerInternalDeferralMixin {

    @Inject(method = "addRecipes(Lmezz/jei/api/recipe/RecipeType;Ljava/util/List;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void bons$holdLaterRecipes(final RecipeType<?> recipeType, final List<?> recipes,
                                              final CallbackInfo ci) {
        // The cast through Object is needed because the compiler types this as the mixin class,
        // not RecipeManagerInternal.
        if (Deferral.beforeAdd((RecipeManagerInternal) (Object) this, recipeType, recipes)) {
            ci.cancel();
        }
    }
}
