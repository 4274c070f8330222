/*
 * Calls ClassWarmup.onTitleScreen each time TitleScreen.init returns.
 */
package bons.furious.mixin.client_class_warmup;

import bons.furious.patch.client_class_warmup.ClassWarmup;

import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TitleScreen.class, remap = false)
public abstract class TitleScreenWarmupMixin {

	/** Fire {@code ClassWarmup.onTitleScreen} once the title screen is initialised. */
	@Inject(method = "init()V", at = @At("RETURN"), require = 0)
	private void bons$classWarmupTitle(CallbackInfo ci) {
		// init can run more than once, so any limit to a single warm-up has to be kept by
		// ClassWarmup.
		ClassWarmup.onTitleScreen();
	}
}
