/*
 * Gives each GeckoLib AnimationProcessor a counter that rises by one at the start of every
 * setActiveModel call, and exposes it through PoseHoldEpoch. Callers compare two readings to tell
 * whether a model was set in between.
 */
package bons.furious.mixin.geckolib_lean;

import bons.furious.patch.geckolib_lean.PoseHoldEpoch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/**
 * Bumps the pose epoch whenever {@code setActiveModel} is called.
 */
@Mixin(value = AnimationProcessor.class, remap = false)
public abstract class AnimationProcessorEpochMixin implements PoseHoldEpoch {

    @Unique
    private int bons$epoch;

    @Inject(method = "setActiveModel", at = @At("HEAD"))
    private void bons$countModelSwitch(BakedGeoModel model, CallbackInfo ci) {
        // This counts calls, not actual model changes, because the injection runs at HEAD before
        // any comparison. Setting the same model again still bumps the value.
        bons$epoch++;
    }

    @Override
    public int bons$poseEpoch() {
        return bons$epoch;
    }
}
