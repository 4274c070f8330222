/*
 * Intercepts JEI's grindstone recipe building so that, when Deferral grants the grindstone arm,
 * the caller gets an empty list at once. The repair recipes and the disenchant logic go to
 * Deferral.scheduleGrindstone instead. The three shadow methods let this mixin reach
 * GrindstoneRecipeMaker's private static helpers, which the scheduled work needs later. A shared
 * Deferral snapshotting flag is switched on only while getRepairRecipes builds its stream, so the
 * redirect copies the ingredient collection just for that call. The flag is cleared in a finally
 * block, so an exception while building cannot leave it on for later callers of getAllItemStacks.
 */
package bons.furious.mixin.jei_deferral;

import bons.furious.patch.jei_deferral.Deferral;
import bons.furious.patch.jei_deferral.GrindstoneDisenchant;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.platform.IPlatformIngredientHelper;
import mezz.jei.common.platform.IPlatformRecipeHelper;
import mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipeMaker;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Defers {@code GrindstoneRecipeMaker#getGrindstoneRecipes()}: the repair stream and the disenchant
 * logic are handed to {@link Deferral}, and an empty list is returned right away.
 */
@Mixin(value = GrindstoneRecipeMaker.class, remap = false)
public abstract class GrindstoneRecipeMakerDeferralMixin {

    /**
     * Calls resolve to GrindstoneRecipeMaker's own private static method, so the throwing body is
     * never reached.
     */
    @Shadow(remap = false)
    private static Stream<IJeiGrindstoneRecipe> getRepairRecipes(
            final IPlatformRecipeHelper platformHelper,
            final IIngredientManager ingredientManager,
            final GrindstoneMenu grindstoneMenu) {
        throw new AssertionError();
    }

    @Shadow(remap = false)
    private static boolean canEnchant(
            final IPlatformRecipeHelper platformHelper,
            final ItemStack stack,
            final Holder<Enchantment> enchantment,
            final ResourceLocation enchantmentId) {
        throw new AssertionError();
    }

    @Shadow(remap = false)
    private static IJeiGrindstoneRecipe getGrindstoneRecipe(
            final IPlatformRecipeHelper platformHelper,
            final GrindstoneMenu grindstoneMenu,
            final ItemStack topInput,
            final ItemStack bottomInput,
            final ResourceLocation uid) {
        throw new AssertionError();
    }

    @Inject(method = "getGrindstoneRecipes(Lmezz/jei/api/runtime/IIngredientManager;Lmezz/jei/common/platform/IPlatformRecipeHelper;Lmezz/jei/common/platform/IPlatformIngredientHelper;Lnet/minecraft/world/inventory/GrindstoneMenu;)Ljava/util/List;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void bons$deferGrindstoneRecipes(
            final IIngredientManager ingredientManager,
            final IPlatformRecipeHelper platformHelper,
            final IPlatformIngredientHelper ingredientHelper,
            final GrindstoneMenu grindstoneMenu,
            final CallbackInfoReturnable<List<IJeiGrindstoneRecipe>> cir) {
        // Returning without setReturnValue lets the original method build and return the full
        // recipe list as usual.
        if (!Deferral.takeGrindstoneArm()) {
            return;
        }

        // Build the repair stream with snapshotting on, so the redirect below hands it a copy
        // of the ingredients that can be read later.
        Deferral.snapshotting(true);
        // Only the stream object is created here; its elements are pulled later through the
        // iterator handed to Deferral.
        final Stream<IJeiGrindstoneRecipe> repairRecipes;

        try {
            repairRecipes = getRepairRecipes(platformHelper, ingredientManager, grindstoneMenu);
        } finally {
            Deferral.snapshotting(false);
        }

        // The lambdas capture platformHelper and grindstoneMenu, so GrindstoneDisenchant can call
        // canEnchant and getGrindstoneRecipe later, after this method has returned.
        final GrindstoneDisenchant disenchant = new GrindstoneDisenchant(
                ingredientHelper,
                (stack, enchantment, enchantmentId) ->
                        canEnchant(platformHelper, stack, enchantment, enchantmentId),
                (topInput, bottomInput, uid) ->
                        getGrindstoneRecipe(platformHelper, grindstoneMenu, topInput, bottomInput, uid)
        );

        // The caller receives an immutable empty list now, and the cancelled original body never
        // builds any recipes.
        Deferral.scheduleGrindstone(repairRecipes.iterator(), disenchant);
        cir.setReturnValue(List.of());
    }

    /**
     * While snapshotting, hands the repair stream a copy of the ingredients so it can be read later.
     */
    @Redirect(method = "getRepairRecipes",
            at = @At(value = "INVOKE",
                    target = "Lmezz/jei/api/runtime/IIngredientManager;getAllItemStacks()Ljava/util/Collection;",
                    remap = false), remap = false)
    private static Collection<ItemStack> bons$snapshotRepairIngredients(final IIngredientManager ingredientManager) {
        // Under snapshotting, List.copyOf fixes the current contents, so the later read sees these
        // items even if the manager's collection changes. A null element would make List.copyOf
        // throw NullPointerException. Outside snapshotting, the live collection passes through as
        // before.
        final Collection<ItemStack> all = ingredientManager.getAllItemStacks();
        return Deferral.snapshotting() ? List.copyOf(all) : all;
    }
}
