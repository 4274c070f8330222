/*
 * Caches the getEffective result that shouldIgnoreServerEnforcement computes, in one memo slot per
 * ClientConfigManager. A lookup matches only the same profile object and the same level-null
 * state, and only while XaeroLibEpoch still holds the stored epoch. A keepable match returns the
 * stored value, or, with shadow checking on, still makes the real call and compares the two. Any
 * miss calls through and replaces the slot.
 */
package bons.furious.mixin.xaerolib_c49;

import bons.furious.patch.xaerolib_c49.XaeroLibEpoch;
import bons.furious.patch.xaerolib_c49.XaeroLibMemos;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import xaero.lib.client.config.ClientConfigManager;
import xaero.lib.client.config.option.value.redirect.ClientOptionValueRedirectorManager;
import xaero.lib.client.config.sync.SyncedConfigManager;
import xaero.lib.common.config.option.ConfigOption;
import xaero.lib.common.config.profile.ConfigProfile;

/**
 * Memoizes the {@code getEffective} call inside {@code shouldIgnoreServerEnforcement}, keyed on the
 * profile and whether the level is null, for as long as the epoch holds. Only non-null values that
 * {@link XaeroLibMemos#enforcementMemoable} accepts are kept.
 */
@Mixin(value = ClientConfigManager.class, remap = false)
public abstract class XlEnforcementMemoMixin {
    /**
     * Both shadowed managers are read only to ask enforcementMemoable whether a fresh value may be
     * kept.
     */
    @Shadow @Final private SyncedConfigManager serverSynced;
    @Shadow @Final private ClientOptionValueRedirectorManager redirectorManager;

    @Unique private XaeroLibMemos.EnforcementMemo bons$xaerolibC49EnforcementMemo;

    @WrapOperation(
            method = "shouldIgnoreServerEnforcement(Lxaero/lib/common/config/profile/ConfigProfile;Lxaero/lib/common/config/option/ConfigOption;)Z",
            at = @At(value = "INVOKE", target = "Lxaero/lib/client/config/ClientConfigManager;getEffective(Lxaero/lib/common/config/profile/ConfigProfile;Lxaero/lib/common/config/option/ConfigOption;)Ljava/lang/Object;"))
    private Object bons$xaerolibC49Enforcement(ClientConfigManager self, ConfigProfile config,
                                               ConfigOption<?> option, Operation<Object> original) {
        // With either switch off, the call goes straight through and the memo slot is left
        // untouched.
        if (!XaeroLibMemos.enforcementEnabled || !XaeroLibMemos.TRACKING) return original.call(self, config, option);
        boolean levelNull = XaeroLibMemos.levelNull();
        XaeroLibMemos.EnforcementMemo kept = bons$xaerolibC49EnforcementMemo;
        boolean hit = false;
        if (kept != null && kept.config == config && kept.levelNull == levelNull && XaeroLibEpoch.holds(kept.epoch)) {
            // A matching memo with keep false marks this key as not cacheable. The call goes
            // through without rewriting the slot, so later calls take this same path until the
            // profile, the level state or the epoch changes.
            if (!kept.keep) return original.call(self, config, option);
            if (!XaeroLibMemos.ENFORCEMENT_SHADOW) return kept.value;
            hit = true;
        }
        // A memo is stored only if stable() gave a non-negative stamp and holds(stamp) is still
        // true after the call, so a value computed while the epoch moved is dropped. A stamp of
        // -1, for example, leaves the slot null.
        long stamp = XaeroLibEpoch.stable();
        Object value = original.call(self, config, option);
        if (hit) XaeroLibMemos.enforcementShadow(kept, value);
        bons$xaerolibC49EnforcementMemo = stamp >= 0 && XaeroLibEpoch.holds(stamp)
                ? new XaeroLibMemos.EnforcementMemo(stamp, config, levelNull, value,
                        value != null && XaeroLibMemos.enforcementMemoable(config, this.serverSynced, this.redirectorManager))
                : null;
        return value;
    }
}
