/*
 * Replaces the corpse entity's two inventory-emptiness checks with answers from CorpseScans while
 * CorpseScans.enabled is set. Each injection runs at the head of its target, and setting a return
 * value cancels the original scan. With the flag off, both original methods run unchanged.
 */
package bons.furious.mixin.corpse_coo49;

import bons.furious.patch.corpse_coo49.CorpseScans;

import de.maxhenkel.corpse.corelib.death.Death;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "de.maxhenkel.corpse.entities.CorpseEntity", remap = false)
public abstract class CorpseIdleScanMixin {

    /**
     * This is the corpse's own death record, bound by the shadow. Both scans read it, so their
     * answers depend only on its contents.
     */
    @Shadow
    protected Death death;

    @Inject(method = "isMainInventoryEmpty()Z", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$corpseCoo49MainEmpty(CallbackInfoReturnable<Boolean> cir) {
        // The flag is checked on every call, so toggling it takes effect on the next check without
        // reloading.
        if (CorpseScans.enabled) {
            cir.setReturnValue(CorpseScans.mainEmpty(death));
        }
    }

    @Inject(method = "isAdditionalInventoryEmpty()Z", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$corpseCoo49AdditionalEmpty(CallbackInfoReturnable<Boolean> cir) {
        if (CorpseScans.enabled) {
            cir.setReturnValue(CorpseScans.additionalEmpty(death));
        }
    }
}
