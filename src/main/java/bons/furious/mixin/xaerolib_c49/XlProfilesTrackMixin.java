/*
 * Reports each change to a ConfigProfileManager's profile set to XaeroLibEpoch as an enter/exit
 * pair. add and remove open their window at their first map write, so any checks or lookups before
 * that write fall outside it. reset opens its window at its head. Every window closes from a
 * RETURN hook on the same method descriptor.
 */
package bons.furious.mixin.xaerolib_c49;

import bons.furious.patch.xaerolib_c49.XaeroLibEpoch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.lib.common.config.profile.ConfigProfileManager;

/**
 * Brackets the profile set's mutations ({@code add}, {@code remove}, {@code reset}) with epoch
 * enter/exit.
 */
@Mixin(value = ConfigProfileManager.class, remap = false)
public abstract class XlProfilesTrackMixin {
    /** Enters at the first {@code map.put} inside {@code add}. */
    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "add(ILxaero/lib/common/config/profile/ConfigProfile;)V",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", ordinal = 0))
    private void bons$xaerolibC49AddEnter(CallbackInfo ci) {
        // Fires before the put itself, so the epoch is already open when the profile enters the
        // map.
        XaeroLibEpoch.enter();
    }

    @Inject(method = "add(ILxaero/lib/common/config/profile/ConfigProfile;)V", at = @At("RETURN"))
    private void bons$xaerolibC49AddExit(CallbackInfo ci) {
        XaeroLibEpoch.exit();
    }

    /** Enters at the first {@code map.remove} inside {@code remove}. */
    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "remove(Ljava/lang/String;)V",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;remove(Ljava/lang/Object;)Ljava/lang/Object;", ordinal = 0))
    private void bons$xaerolibC49RemoveEnter(CallbackInfo ci) {
        // Uses the same placement as add: the window opens just before the first removal from the
        // map.
        XaeroLibEpoch.enter();
    }

    @Inject(method = "remove(Ljava/lang/String;)V", at = @At("RETURN"))
    private void bons$xaerolibC49RemoveExit(CallbackInfo ci) {
        XaeroLibEpoch.exit();
    }

    /**
     * Unlike add and remove, reset is covered from its first instruction.
     */
    @Inject(method = "reset()V", at = @At("HEAD"))
    private void bons$xaerolibC49ResetEnter(CallbackInfo ci) {
        XaeroLibEpoch.enter();
    }

    @Inject(method = "reset()V", at = @At("RETURN"))
    private void bons$xaerolibC49ResetExit(CallbackInfo ci) {
        XaeroLibEpoch.exit();
    }
}
