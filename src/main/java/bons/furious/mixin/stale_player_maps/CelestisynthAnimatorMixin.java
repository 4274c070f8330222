/*
 * Once CSAnimator's static initialiser finishes, passes its three static animation maps to
 * CelestisynthMaps.track.
 */
package bons.furious.mixin.stale_player_maps;

import bons.furious.patch.stale_player_maps.CelestisynthMaps;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.thecelestialworkshop.celestisynth.api.animation.player.CSAnimator;

@Mixin(value = CSAnimator.class, remap = false)
public abstract class CelestisynthAnimatorMixin {

    /**
     * RETURN in <clinit> runs once, after CSAnimator's static fields are assigned, so track
     * receives the initialised map objects.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void bons$trackPlayerMaps(CallbackInfo ci) {
        CelestisynthMaps.track(
            CSAnimator.animationData, CSAnimator.otherAnimationData,
            CSAnimator.mirroredAnimationData);
    }
}
