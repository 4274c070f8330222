/*
 * Cancels a progress update at its head when the new value equals the stored progress, and reports
 * each skip to TitaniumProgress.
 */
package bons.furious.mixin.titanium_coo49;

import bons.furious.patch.titanium_coo49.TitaniumProgress;

import com.hrznstudio.titanium.component.progress.ProgressBarComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips {@code setProgress} when the value did not change, and counts the skips. */
@Mixin(value = ProgressBarComponent.class, remap = false)
public abstract class ProgressBarSameValueMixin {

  @Shadow
  private int progress;

  @Inject(method = "setProgress(I)V", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
  private void bons$titaniumProgressSameValue(int value, CallbackInfo ci) {
    // Both conditions must hold. A changed value, or a disabled patch, lets setProgress run
    // normally.
    if (TitaniumProgress.enabled && value == progress) {
      TitaniumProgress.skipped();
      // The original setProgress body, including anything it does besides storing the value, does
      // not run.
      ci.cancel();
    }
  }
}
