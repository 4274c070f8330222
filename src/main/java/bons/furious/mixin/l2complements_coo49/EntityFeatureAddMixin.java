/*
 * Hooks the end of EntityFeature.add so that AttackChecks.changed runs each time a predicate is
 * added to the feature's list. Because the hook sits at the return, the new predicate is already
 * in the list when AttackChecks is told.
 */
package bons.furious.mixin.l2complements_coo49;

import bons.furious.patch.l2complements_coo49.AttackChecks;

import dev.xkmc.l2complements.content.feature.FeaturePredicate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tell the attack-check cache that the feature list changed.
 */
@Mixin(targets = "dev.xkmc.l2complements.content.feature.EntityFeature", remap = false)
public abstract class EntityFeatureAddMixin {

    /**
     * Notify after a predicate was added.
     */
    @Inject(method = "add(Ldev/xkmc/l2complements/content/feature/FeaturePredicate;)V", at = @At("RETURN"), require = 1, allow = 1)
    private void bons$l2complements_coo49Added(FeaturePredicate predicate, CallbackInfo ci) {
        // The stock add must have exactly one return point for this to apply, since require and
        // allow are both 1; otherwise mixin loading fails.
        AttackChecks.changed();
    }
}
