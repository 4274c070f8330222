/*
 * Notifies LocalSourceMemo at the head of each reloadFancyMenu call, before any reload work runs.
 * With require and allow at one, startup fails unless the hook applies exactly once.
 */
package bons.furious.mixin.fancymenu_files_c49;

import bons.furious.patch.fancymenu_files_c49.LocalSourceMemo;

import de.keksuccino.fancymenu.customization.ScreenCustomization;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ScreenCustomization.class, remap = false)
public abstract class ReloadEpochMixin {

    @Inject(method = "reloadFancyMenu()V", at = @At("HEAD"), require = 1, allow = 1)
    private static void bons$fancymenuFilesC49Reloaded(CallbackInfo cb) {
        LocalSourceMemo.reloaded();
    }
}
