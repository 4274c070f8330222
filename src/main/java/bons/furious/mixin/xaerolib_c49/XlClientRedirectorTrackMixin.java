/*
 * Opens an XaeroLibEpoch window around each client-side redirector registration, so memos checked
 * against the epoch see that registration as a change. The window opens just before the first
 * Map.put in this register overload and closes from a RETURN hook on the same descriptor.
 */
package bons.furious.mixin.xaerolib_c49;

import bons.furious.patch.xaerolib_c49.XaeroLibEpoch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.lib.client.config.option.value.redirect.ClientOptionValueRedirectorManager;

/**
 * Brackets {@link ClientOptionValueRedirectorManager}'s client {@code register} with epoch
 * enter/exit, entering at its first map insertion.
 */
@Mixin(value = ClientOptionValueRedirectorManager.class, remap = false)
public abstract class XlClientRedirectorTrackMixin {
    /**
     * The hook sits on the first put rather than the method head, so code that runs before the
     * insertion stays outside the window.
     */
    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "register(Lxaero/lib/common/config/option/ConfigOption;Ljava/util/function/Supplier;Ljava/util/function/Predicate;Ljava/util/function/Function;Lnet/minecraft/network/chat/Component;Ljava/util/function/Supplier;)V",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", ordinal = 0))
    private void bons$xaerolibC49RegisterEnter(CallbackInfo ci) {
        XaeroLibEpoch.enter();
    }

    /**
     * The descriptor must match the enter hook's exactly, or the exit would land on a different
     * register overload.
     */
    @Inject(method = "register(Lxaero/lib/common/config/option/ConfigOption;Ljava/util/function/Supplier;Ljava/util/function/Predicate;Ljava/util/function/Function;Lnet/minecraft/network/chat/Component;Ljava/util/function/Supplier;)V",
            at = @At("RETURN"))
    private void bons$xaerolibC49RegisterExit(CallbackInfo ci) {
        XaeroLibEpoch.exit();
    }
}
