/*
 * Makes each xaero-lib Config report its writes to XaeroLibEpoch as enter/exit pairs, unless the
 * config carries the quiet flag. XlRedirectorTrackMixin sets that flag on a redirector manager's
 * cache config right after construction. Each enter hook and its matching exit test the same flag,
 * so a quiet config calls neither. set, reset and addFailedSerializedValue each get one enter hook
 * and one exit hook. set enters at its first map removal instead of at its head.
 */
package bons.furious.mixin.xaerolib_c49;

import bons.furious.patch.xaerolib_c49.XaeroLibEpoch;
import bons.furious.patch.xaerolib_c49.XaeroLibTracked;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.lib.common.config.Config;

/**
 * Brackets the {@link Config} writers {@code set}, {@code reset} and
 * {@code addFailedSerializedValue} with epoch enter/exit, unless the config has been marked quiet.
 */
@Mixin(value = Config.class, remap = false)
public abstract class XlConfigTrackMixin implements XaeroLibTracked {
    /** Quiet configs flip nothing — see {@link XaeroLibTracked}. */
    @Unique private boolean bons$xaerolibC49QuietFlag;

    /**
     * Only sets the flag; no method in this class clears it, so a config that has been marked
     * stays quiet.
     */
    @Override
    public void bons$xaerolibC49MarkQuiet() {
        bons$xaerolibC49QuietFlag = true;
    }

    @Override
    public boolean bons$xaerolibC49Quiet() {
        return bons$xaerolibC49QuietFlag;
    }

    /** Enters at the first {@code map.remove} inside {@code set}. */
    @SuppressWarnings("UnresolvedMixinReference")
    @WrapOperation(
            method = "set(Lxaero/lib/common/config/option/ConfigOption;Ljava/lang/Object;)Ljava/lang/Object;",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;remove(Ljava/lang/Object;)Ljava/lang/Object;", ordinal = 0))
    private Object bons$xaerolibC49SetEnter(Map<?, ?> map, Object key, Operation<Object> original) {
        // The enter runs before the removal is forwarded, so the epoch is already open when the
        // map changes.
        if (!bons$xaerolibC49QuietFlag) XaeroLibEpoch.enter();
        // Forwards the original removal and returns its result, so set sees the same value it
        // would see without the wrap.
        return original.call(map, key);
    }

    /** Exits on every return of {@code set}, passing the value through unchanged. */
    @SuppressWarnings("UnresolvedMixinReference")
    @ModifyReturnValue(
            method = "set(Lxaero/lib/common/config/option/ConfigOption;Ljava/lang/Object;)Ljava/lang/Object;",
            at = @At("RETURN"))
    private Object bons$xaerolibC49SetExit(Object original) {
        if (!bons$xaerolibC49QuietFlag) XaeroLibEpoch.exit();
        return original;
    }

    /**
     * reset enters at its head, so the whole reset body falls inside the window.
     */
    @Inject(method = "reset()V", at = @At("HEAD"))
    private void bons$xaerolibC49ResetEnter(CallbackInfo ci) {
        if (!bons$xaerolibC49QuietFlag) XaeroLibEpoch.enter();
    }

    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "reset()V", at = @At("RETURN"))
    private void bons$xaerolibC49ResetExit(CallbackInfo ci) {
        if (!bons$xaerolibC49QuietFlag) XaeroLibEpoch.exit();
    }

    /**
     * addFailedSerializedValue is bracketed from head to return, the same way as reset.
     */
    @Inject(method = "addFailedSerializedValue(Lxaero/lib/common/config/option/ConfigOption;Ljava/lang/String;)V", at = @At("HEAD"))
    private void bons$xaerolibC49FailedEnter(CallbackInfo ci) {
        if (!bons$xaerolibC49QuietFlag) XaeroLibEpoch.enter();
    }

    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "addFailedSerializedValue(Lxaero/lib/common/config/option/ConfigOption;Ljava/lang/String;)V", at = @At("RETURN"))
    private void bons$xaerolibC49FailedExit(CallbackInfo ci) {
        if (!bons$xaerolibC49QuietFlag) XaeroLibEpoch.exit();
    }
}
