package bons.furious.mixin.l2complements_coo49;

import bons.furious.patch.l2complements_coo49.BreakerSet;

import java.util.Set;
import java.util.UUID;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Swap the range breaker set for the one supplied by BreakerSet once the class initialises.
 */
@Mixin(targets = "dev.xkmc.l2complements.content.enchantment.digging.RangeDiggingEnchantment", remap = false)
public abstract class BreakerSetMixin {

    @Shadow
    @Final
    @Mutable
    private static Set<UUID> BREAKER;

    /**
     * Replace the set once class init ends.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"), require = 1, allow = 1)
    private static void bons$l2complements_coo49Breaker(CallbackInfo ci) {
        // At the return of class init BREAKER already holds the stock set, which replace receives.
        // When disabled the stock set stays.
        if (BreakerSet.enabled) {
            BREAKER = BreakerSet.replace(BREAKER);
        }
    }
}
