/*
 * Routes FancyMenu's static universal-identifier lookup through ScreenIdentityMemo, handing it the
 * registry's identifier map, and notifies the memo after each register call. ORIGINAL is a
 * sentinel compared by reference, so a null answer from the memo is returned as a real result
 * rather than sending the call to the original lookup.
 */
package bons.furious.mixin.fancymenu_identity_c49;

import bons.furious.patch.fancymenu_identity_c49.ScreenIdentityMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.keksuccino.fancymenu.customization.screen.identifier.UniversalScreenIdentifierRegistry;

import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Memoizes UniversalScreenIdentifierRegistry.getUniversalIdentifierFor(String) while
// ScreenIdentityMemo.enabled is set; the flag is read on every call. A memo answer of
// ScreenIdentityMemo.ORIGINAL defers to the original lookup. register(...) invalidates the memo.
@Mixin(value = UniversalScreenIdentifierRegistry.class, remap = false)
public abstract class UniversalIdentifierIndexMixin {

    /**
     * The registry's static identifier map, passed by reference to the memo on each enabled
     * lookup.
     */
    @Shadow
    @Final
    private static Map<String, String> UNIVERSAL_IDENTIFIERS;

    @WrapMethod(method = "getUniversalIdentifierFor(Ljava/lang/String;)Ljava/lang/String;")
    private static String bons$fancymenuIdentityC49UniversalFor(final String screenClassPath, final Operation<String> original) {
        if (!ScreenIdentityMemo.enabled) { // disabled: the original lookup
            return original.call(screenClassPath);
        }
        // The flag is checked first, so the memo is never consulted while it is off.
        final String answer = ScreenIdentityMemo.universalFor(screenClassPath, UNIVERSAL_IDENTIFIERS);
        // Reference comparison: only the ORIGINAL instance itself defers; any other string, null
        // included, is returned as the identifier.
        return answer == ScreenIdentityMemo.ORIGINAL ? original.call(screenClassPath) : answer;
    }

    @Inject(method = "register(Ljava/lang/String;Ljava/lang/String;)V", at = @At("TAIL"), require = 1, allow = 1)
    private static void bons$fancymenuIdentityC49Registered(final String universalIdentifier, final String targetScreenClassPath, final CallbackInfo ci) {
        // Both register arguments go unused here, so every registration sends the same
        // notification regardless of the identifier or screen it named.
        ScreenIdentityMemo.universalChanged();
    }
}
