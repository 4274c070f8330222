/*
 * Makes AbilityCache.getCachedAbilities answer through AbilityCacheLean.abilities, built from the
 * target's cache map and the player's key, whenever AbilityCacheLean.enabled is set. When the flag
 * is off, the handler does nothing and the original method body runs.
 */
package bons.furious.mixin.mysticalagriculture_coo49;

import bons.furious.patch.mysticalagriculture_coo49.AbilityCacheLean;

import com.blakebr0.mysticalagriculture.api.lib.AbilityCache;

import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbilityCache.class, remap = false)
public abstract class AbilityCacheLeanMixin {

    /**
     * Shadowed so the handler can hand the target's own ability map to AbilityCacheLean.abilities.
     */
    @Shadow @Final private Map<String, Map<String, Runnable>> cache;

    @Shadow private static String getPlayerKey(Player player) {
        // Never runs: Mixin binds this shadow to the target's static getPlayerKey, so the body is
        // only a placeholder.
        throw new AssertionError();
    }

    // When enabled, answers from the cache map directly and skips the original body.
    @Inject(method = "getCachedAbilities(Lnet/minecraft/world/entity/player/Player;)Ljava/util/Set;",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$mysticalagricultureCachedAbilities(Player player, CallbackInfoReturnable<Set<String>> cir) {
        if (AbilityCacheLean.enabled) {
            cir.setReturnValue(AbilityCacheLean.abilities(this.cache, getPlayerKey(player)));
        }
    }
}
