/*
 * Lets other code ask an OptionValueRedirectorManager whether an option has a redirector, and
 * reports redirector registration to XaeroLibEpoch. After construction it marks the manager's
 * cache config quiet through XaeroLibTracked. As a result, that config's own writes, which
 * XlConfigTrackMixin hooks, open no epoch window. Registration enters at the first map put and
 * exits at each return of register.
 */
package bons.furious.mixin.xaerolib_c49;

import bons.furious.patch.xaerolib_c49.XaeroLibEpoch;
import bons.furious.patch.xaerolib_c49.XaeroLibRedirectors;
import bons.furious.patch.xaerolib_c49.XaeroLibTracked;

import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.lib.common.config.Config;
import xaero.lib.common.config.option.value.redirect.OptionValueRedirectorManager;

/**
 * Brackets redirector registration with epoch enter/exit, entering at the first map insertion, and
 * exposes whether an option has a redirector.
 */
@Mixin(value = OptionValueRedirectorManager.class, remap = false)
public abstract class XlRedirectorTrackMixin implements XaeroLibRedirectors {
    @Shadow @Final protected Map<?, ?> redirectors;
    @Shadow @Final private Config cacheConfig;

    @Override
    public boolean bons$xaerolibC49HasRedirector(Object option) {
        // Returns true only when the option maps to a non-null redirector; an absent key and a key
        // mapped to null both give false.
        return this.redirectors.get(option) != null;
    }

    /** Marks the cache config quiet so its writes do not move the epoch. */
    @Inject(method = "<init>(Ljava/util/Map;Lxaero/lib/common/config/Config;)V", at = @At("RETURN"))
    private void bons$xaerolibC49QuietCache(CallbackInfo ci) {
        // The pattern test skips a null cacheConfig.
        if (this.cacheConfig instanceof XaeroLibTracked tracked) {
            tracked.bons$xaerolibC49MarkQuiet();
        }
    }

    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "register(Lxaero/lib/common/config/option/ConfigOption;Ljava/util/function/Supplier;Ljava/util/function/Predicate;)V",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", ordinal = 0))
    private void bons$xaerolibC49RegisterEnter(CallbackInfo ci) {
        // Fires before the insertion, so the new redirector is added inside the window.
        XaeroLibEpoch.enter();
    }

    @Inject(method = "register(Lxaero/lib/common/config/option/ConfigOption;Ljava/util/function/Supplier;Ljava/util/function/Predicate;)V",
            at = @At("RETURN"))
    private void bons$xaerolibC49RegisterExit(CallbackInfo ci) {
        XaeroLibEpoch.exit();
    }
}
