/*
 * Wraps FancyMenu's static blacklist check so ScreenIdentityMemo is asked first, with the live
 * rule list, before the wrapped method runs. A hook on the rule-adding method notifies the memo
 * after that method's body has run.
 */
package bons.furious.mixin.fancymenu_identity_c49;

import bons.furious.patch.fancymenu_identity_c49.ScreenIdentityMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.keksuccino.fancymenu.customization.ScreenCustomization;

import java.util.List;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Memoizes ScreenCustomization.isScreenBlacklisted(String). When the memo has no answer
// (null) the original check runs; adding a blacklist rule invalidates the memo.
@Mixin(value = ScreenCustomization.class, remap = false)
public abstract class ScreenBlacklistMemoMixin {

    /**
     * The target's static rule list, passed by reference to the memo on every check, so the memo
     * reads the same list the original check does.
     */
    @Shadow
    @Final
    private static List<ScreenCustomization.ScreenBlacklistRule> SCREEN_BLACKLIST_RULES;

    @WrapMethod(method = "isScreenBlacklisted(Ljava/lang/String;)Z")
    private static boolean bons$fancymenuIdentityC49Blacklisted(final String screenClassPath, final Operation<Boolean> original) {
        // A non-null Boolean is returned directly and the original check is skipped.
        final Boolean answer = ScreenIdentityMemo.blacklisted(screenClassPath, SCREEN_BLACKLIST_RULES);
        return answer != null ? answer : original.call(screenClassPath);
    }

    @Inject(method = "addScreenBlacklistRule(Lde/keksuccino/fancymenu/customization/ScreenCustomization$ScreenBlacklistRule;)V", at = @At("TAIL"), require = 1, allow = 1)
    private static void bons$fancymenuIdentityC49RulesChanged(final ScreenCustomization.ScreenBlacklistRule rule, final CallbackInfo ci) {
        // Runs at the TAIL of addScreenBlacklistRule; require = 1 and allow = 1 make the injection
        // fail unless exactly one such point matches.
        ScreenIdentityMemo.rulesChanged();
    }
}
