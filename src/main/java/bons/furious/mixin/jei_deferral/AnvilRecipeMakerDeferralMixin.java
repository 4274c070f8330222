package bons.furious.mixin.jei_deferral;

import bons.furious.patch.jei_deferral.Deferral;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.plugins.vanilla.anvil.AnvilRecipeMaker;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Defers the {@code AnvilRecipeMaker.getBookEnchantmentRecipes()} stream: only the repair recipes
 * are returned right away, the book recipes are handed to {@link Deferral} to be produced later.
 */
@Mixin(value = AnvilRecipeMaker.class, remap = false)
public abstract class AnvilRecipeMakerDeferralMixin {

    /**
     * The body never runs: Mixin binds this declaration to the target's own private method, so the
     * throw is only reached if the binding fails.
     */
    @Shadow(remap = false)
    private Stream<IJeiAnvilRecipe> getRepairRecipes() {
        throw new AssertionError();
    }

    @Shadow(remap = false)
    private Stream<IJeiAnvilRecipe> getBookEnchantmentRecipes() {
        throw new AssertionError();
    }

    @Inject(method = "getAnvilRecipes()Ljava/util/List;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void bons$deferBookRecipes(CallbackInfoReturnable<List<IJeiAnvilRecipe>> cir) {
        // When Deferral declines, nothing is set and JEI builds the full anvil list as usual.
        if (!Deferral.takeAnvilArm()) {
            return;
        }

        // The repair recipes are collected immediately.
        List<IJeiAnvilRecipe> repairRecipes = getRepairRecipes().toList();

        // Build the book stream with snapshotting on, so the redirects below hand it a copied
        // ingredient collection and a lazy one-at-a-time source.
        Deferral.snapshotting(true);
        // The flag has to be on only while the stream is being built, because that is when both
        // redirected calls fire. The finally block clears it even if the build throws, so later
        // calls get the original behaviour.
        Stream<IJeiAnvilRecipe> bookRecipes;
        try {
            bookRecipes = getBookEnchantmentRecipes();
        } finally {
            Deferral.snapshotting(false);
        }

        // The book stream has not been consumed at this point; Deferral is the one that iterates
        // it.
        Deferral.scheduleAnvil(bookRecipes, repairRecipes.size());

        // Only the repair recipes are returned now; the book recipes are scheduled.
        cir.setReturnValue(repairRecipes);
    }

    /**
     * While snapshotting, hands the book stream a copy of the ingredients so it can be read later.
     */
    @Redirect(method = "getBookEnchantmentRecipes()Ljava/util/stream/Stream;",
            at = @At(value = "INVOKE",
                    target = "Lmezz/jei/api/runtime/IIngredientManager;getAllItemStacks()Ljava/util/Collection;",
                    remap = false), remap = false)
    private Collection<ItemStack> bons$snapshotBookIngredients(final IIngredientManager ingredientManager) {
        final Collection<ItemStack> all = ingredientManager.getAllItemStacks();
        // The copy holds the ingredients as they are now, so the stream can be read after this
        // call returns. List.copyOf rejects null elements. Outside snapshotting, the manager's
        // collection passes through as it is.
        return Deferral.snapshotting() ? List.copyOf(all) : all;
    }

    /**
     * While snapshotting, replaces the {@code flatMap} with a lazy source that maps one ingredient
     * at a time as it's consumed.
     */
    @Redirect(method = "getBookEnchantmentRecipes()Ljava/util/stream/Stream;",
            at = @At(value = "INVOKE",
                    target = "Ljava/util/stream/Stream;flatMap(Ljava/util/function/Function;)Ljava/util/stream/Stream;",
                    remap = false), remap = false)
    private Stream<IJeiAnvilRecipe> bons$oneBookRecipeAtATime(final Stream<ItemStack> ingredients,
                                                              final Function<ItemStack, Stream<IJeiAnvilRecipe>> mapper) {
        // The iterator pulls one ingredient at a time, so mapping happens only as Deferral
        // consumes recipes. Outside snapshotting, the original eager flatMap is kept.
        return Deferral.snapshotting()
                ? Deferral.oneAtATime(ingredients.iterator(), mapper)
                : ingredients.flatMap(mapper);
    }
}
