/*
 * While GhScans.probe is set, HostileWildfire's steepDropBelow is cancelled at its start and
 * returns GhScans.steepDropBelow's answer for this wildfire; with the flag clear the original
 * check runs.
 */
package bons.furious.mixin.goetyhostility_coo49;

import bons.furious.patch.goetyhostility_coo49.GhScans;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.ratrod.goetyhostility.common.entities.hostile.HostileWildfire", remap = false)
public abstract class GhWildfireDropProbeMixin {
    @Inject(method = "steepDropBelow()Z", at = @At("HEAD"), cancellable = true)
    private void bons$goetyhostilityDropProbe(CallbackInfoReturnable<Boolean> cir) {
        if (GhScans.probe) {
            // The cast through Object is needed because the mixin class is not an Entity at
            // compile time.
            cir.setReturnValue(GhScans.steepDropBelow((Entity) (Object) this));
        }
    }
}
