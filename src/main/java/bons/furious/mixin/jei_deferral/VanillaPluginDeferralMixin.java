/*
 * Calls Deferral.arm() before VanillaPlugin.registerRecipes runs its body, and Deferral.disarm()
 * at each of its normal returns. Every takeAnvilArm or takeGrindstoneArm check made during vanilla
 * recipe registration therefore falls inside this pair.
 */
package bons.furious.mixin.jei_deferral;

import bons.furious.patch.jei_deferral.Deferral;

import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.library.plugins.vanilla.VanillaPlugin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets JEI's {@code VanillaPlugin#registerRecipes} with {@link Deferral#arm()} and
 * {@link Deferral#disarm()}.
 */
@Mixin(value = VanillaPlugin.class, remap = false)
public abstract class VanillaPluginDeferralMixin {

    @Inject(method = "registerRecipes", at = @At("HEAD"), remap = false)
    private void bons$armDeferral(IRecipeRegistration registration, CallbackInfo ci) {
        Deferral.arm();
    }

    @Inject(method = "registerRecipes", at = @At("RETURN"), remap = false)
    private void bons$disarmDeferral(IRecipeRegistration registration, CallbackInfo ci) {
        // A RETURN injection fires only on normal returns; if registerRecipes throws, this call is
        // skipped.
        Deferral.disarm();
    }
}
