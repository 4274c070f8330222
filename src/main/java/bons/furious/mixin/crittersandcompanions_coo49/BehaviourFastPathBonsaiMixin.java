/*
 * Short-circuits the Behaviours.the lookup while BehaviourFastPath is enabled. It reads the
 * backing entries map directly, but only on instances whose class is exactly Behaviours. A hit
 * returns the stored object at once. A miss falls through to the original method, so the original
 * still decides what happens for unknown types.
 */
package bons.furious.mixin.crittersandcompanions_coo49;

import bons.furious.patch.crittersandcompanions_coo49.BehaviourFastPath;

import io.github.bonsaistudi0s.crittersandcompanions.common.entity.brain.behaviour.Behaviours;

import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Behaviours.class, remap = false)
public abstract class BehaviourFastPathBonsaiMixin {

    static { BehaviourFastPath.loaded(); }

    @Shadow @Final private Map<?, ?> entries;

    @Inject(method = "the(Ljava/lang/Class;)Lio/github/bonsaistudi0s/crittersandcompanions/common/entity/brain/behaviour/Behaviour;",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$the(Class<?> type, CallbackInfoReturnable<Object> cir) {
        // The exact-class test leaves subclasses on the original path. The cast through Object is
        // needed because the mixin type is not itself a Behaviours.
        if (BehaviourFastPath.enabled && ((Object) this).getClass() == Behaviours.class) {
            Object behaviour = this.entries.get(type);
            // A null here covers both a missing key and a stored null; in either case the original
            // method runs.
            if (behaviour != null) {
                cir.setReturnValue(behaviour);
            }
        }
    }
}
