/*
 * Hooks CachedRecipe.check just before it asks the level for its recipe manager. For caches of the
 * soul extraction type, it asks SoulExtractorIdle whether any recipe could match the input. When
 * none can, it clears the cached recipe and returns false without doing the lookup. In SHADOW mode
 * it instead runs the lookup itself, passes the result to SoulExtractorIdle.shadow, and lets check
 * carry on.
 */
package bons.furious.mixin.mysticalagriculture_coo49;

import bons.furious.patch.mysticalagriculture_coo49.SoulExtractorIdle;

import com.blakebr0.cucumber.inventory.CachedRecipe;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CachedRecipe.class, remap = false)
public abstract class SoulRecipeScanMixin {

    @Shadow @Final private RecipeType<?> type;
    @Shadow private Recipe<?> recipe;

    // For the soul extraction type, skips the recipe manager scan when no recipe
    // can match; in shadow mode the scan still runs and its result is handed on.
    @Inject(method = "check(Lnet/minecraft/world/item/crafting/RecipeInput;Lnet/minecraft/world/level/Level;)Z",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getRecipeManager()Lnet/minecraft/world/item/crafting/RecipeManager;"),
            cancellable = true, require = 0, allow = 1)
    private void bons$mysticalagricultureSoulScan(RecipeInput input, Level level, CallbackInfoReturnable<Boolean> cir) {
        RecipeType t = this.type;
        // If any condition fails, the handler returns and the original check runs untouched; the
        // none test comes last, so it runs only for the soul extraction type.
        if (!SoulExtractorIdle.enabled || t == null || t != SoulExtractorIdle.soulType()
                || !SoulExtractorIdle.none(level, t, input)) return;
        if (SoulExtractorIdle.SHADOW) {
            SoulExtractorIdle.shadow(level.getRecipeManager().getRecipeFor(t, input, level));
            return;
        }
        // Cleared so the cache holds no earlier recipe once it has reported a miss.
        this.recipe = null;
        cir.setReturnValue(false);
    }
}
