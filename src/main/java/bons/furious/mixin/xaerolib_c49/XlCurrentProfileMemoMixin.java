package bons.furious.mixin.xaerolib_c49;

import bons.furious.patch.xaerolib_c49.XaeroLibEpoch;
import bons.furious.patch.xaerolib_c49.XaeroLibMemos;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

import xaero.lib.client.config.ClientConfigManager;
import xaero.lib.common.config.Config;
import xaero.lib.common.config.profile.ConfigProfile;
import xaero.lib.common.config.single.SingleConfigManager;

/**
 * Memoizes {@link ClientConfigManager#getCurrentProfile} for as long as the epoch holds, optionally
 * shadow-checking served values against a real call.
 */
@Mixin(value = ClientConfigManager.class, remap = false)
public abstract class XlCurrentProfileMemoMixin {
    @Shadow @Final private SingleConfigManager<Config> primaryConfigManager;

    /** A kept non-null memo is only served while it still matches this field. */
    @Shadow private ConfigProfile lastFetchedProfile;

    @Unique private XaeroLibMemos.ProfileMemo bons$xaerolibC49ProfileMemo;

    /**
     * Serves the memo while its epoch holds and it is marked keepable; otherwise calls through and
     * stores a fresh memo if the epoch stayed stable across the call.
     */
    @WrapMethod(method = "getCurrentProfile()Lxaero/lib/common/config/profile/ConfigProfile;")
    private ConfigProfile bons$xaerolibC49CurrentProfile(Operation<ConfigProfile> original) {
        // While disabled, the stored memo is left as it is. When re-enabled, it is only served if
        // its epoch still holds.
        if (!XaeroLibMemos.profileEnabled) return original.call();
        XaeroLibMemos.ProfileMemo kept = bons$xaerolibC49ProfileMemo;
        boolean hit = false;
        if (kept != null && XaeroLibEpoch.holds(kept.epoch)) {
            // An unkeepable memo forces a real call and is not replaced until the epoch moves.
            if (!kept.keep) return original.call();
            // A memoized null is served regardless of lastFetchedProfile.
            if (kept.profile == null || kept.profile == this.lastFetchedProfile) {
                if (!XaeroLibMemos.PROFILE_SHADOW) return kept.profile;
                hit = true;
            }
        }
        // The stamp is taken before the call. A negative stamp, or an epoch that moved during the
        // call, stores null instead of a memo.
        long stamp = XaeroLibEpoch.stable();
        ConfigProfile result = original.call();
        if (hit) XaeroLibMemos.profileShadow(kept, result);
        bons$xaerolibC49ProfileMemo = stamp >= 0 && XaeroLibEpoch.holds(stamp)
                ? new XaeroLibMemos.ProfileMemo(stamp, result, XaeroLibMemos.profileMemoable(this.primaryConfigManager))
                : null;
        return result;
    }
}
