/*
 * Post-processes the hash that the Trackable$1 strategy computes for a WeakReference. The original
 * hash and the same reference go to AtlLean.spreadDead, and whatever it returns becomes hashCode's
 * result.
 */
package bons.furious.mixin.alltheleaks_c49;

import bons.furious.patch.alltheleaks_c49.AtlLean;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import java.lang.ref.WeakReference;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "dev.uncandango.alltheleaks.mixin.Trackable$1", remap = false)
public abstract class TrackableStrategyMixin {

    @ModifyReturnValue(
            method = "hashCode(Ljava/lang/ref/WeakReference;)I",
            at = @At("RETURN")
    )
    private int bons$atlSpreadDead(int hash, @Local(argsOnly = true) WeakReference<?> ref) {
        return AtlLean.spreadDead(hash, ref);
    }
}
