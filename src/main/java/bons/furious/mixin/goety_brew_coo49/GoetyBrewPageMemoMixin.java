/*
 * Sends each BrewEffects construction in two Patchouli page processors through GoetyBrews.table,
 * so the processors get whatever table that method returns instead of a new instance. Setup must
 * hold exactly one such construction and process one or two, or Mixin rejects the patch.
 */
package bons.furious.mixin.goety_brew_coo49;

import bons.furious.patch.goety_brew_coo49.GoetyBrews;

import com.Polarice3.Goety.common.effects.brew.BrewEffects;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = {
    "com.Polarice3.Goety.compat.patchouli.BrewingCatalystProcessor",
    "com.Polarice3.Goety.compat.patchouli.BrewingSacrificeProcessor"
}, remap = false)
public abstract class GoetyBrewPageMemoMixin {
    // The constructor operation is handed over untouched, so a new BrewEffects is built only if
    // GoetyBrews.table calls original.
    @WrapOperation(method = "setup(Lnet/minecraft/world/level/Level;Lvazkii/patchouli/api/IVariableProvider;)V", at = @At(value = "NEW", target = "com/Polarice3/Goety/common/effects/brew/BrewEffects"), require = 1, allow = 1)
    private BrewEffects bons$goetyBrewSetupTable(Operation<BrewEffects> original) {
        return GoetyBrews.table(original);
    }

    @WrapOperation(method = "process(Lnet/minecraft/world/level/Level;Ljava/lang/String;)Lvazkii/patchouli/api/IVariable;", at = @At(value = "NEW", target = "com/Polarice3/Goety/common/effects/brew/BrewEffects"), require = 1, allow = 2)
    private BrewEffects bons$goetyBrewProcessTable(Operation<BrewEffects> original) {
        return GoetyBrews.table(original);
    }
}
