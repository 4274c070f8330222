/*
 * Reports the rebinding of a SingleConfigManager to XaeroLibEpoch. setConfig is wrapped from its
 * head to its return. setRedirectorManager is wrapped from the write of its redirectorManager
 * field to its return. Each enter is paired with an exit from the RETURN hook of the same method.
 */
package bons.furious.mixin.xaerolib_c49;

import bons.furious.patch.xaerolib_c49.XaeroLibEpoch;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.lib.common.config.single.SingleConfigManager;

/**
 * Brackets the rebinding of a manager's config or redirector manager with epoch enter/exit.
 */
@Mixin(value = SingleConfigManager.class, remap = false)
public abstract class XlManagersTrackMixin {
    /**
     * Entering at the head puts the whole of setConfig, including the field change, inside the
     * window.
     */
    @Inject(method = "setConfig(Lxaero/lib/common/config/Config;)V", at = @At("HEAD"))
    private void bons$xaerolibC49SetConfigEnter(CallbackInfo ci) {
        XaeroLibEpoch.enter();
    }

    @Inject(method = "setConfig(Lxaero/lib/common/config/Config;)V", at = @At("RETURN"))
    private void bons$xaerolibC49SetConfigExit(CallbackInfo ci) {
        XaeroLibEpoch.exit();
    }

    /** Enters right before the {@code redirectorManager} field is written. */
    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "setRedirectorManager(Lxaero/lib/common/config/option/value/redirect/OptionValueRedirectorManager;)V",
            at = @At(value = "FIELD", opcode = Opcodes.PUTFIELD,
                    target = "Lxaero/lib/common/config/single/SingleConfigManager;redirectorManager:Lxaero/lib/common/config/option/value/redirect/OptionValueRedirectorManager;"))
    private void bons$xaerolibC49SetRedirectorsEnter(CallbackInfo ci) {
        // Placed at the PUTFIELD, so any work setRedirectorManager does before storing the field
        // runs outside the window.
        XaeroLibEpoch.enter();
    }

    /**
     * Closes the window opened at the field write; the descriptor matches the enter hook's.
     */
    @Inject(method = "setRedirectorManager(Lxaero/lib/common/config/option/value/redirect/OptionValueRedirectorManager;)V", at = @At("RETURN"))
    private void bons$xaerolibC49SetRedirectorsExit(CallbackInfo ci) {
        XaeroLibEpoch.exit();
    }
}
