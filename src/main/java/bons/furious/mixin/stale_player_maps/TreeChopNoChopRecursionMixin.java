/*
 * Reads NoChopRecursion's private static Player-to-Long map through a shadow and passes it to
 * TreeChopMaps.track at the end of static initialisation, so the helper holds the same map object
 * TreeChop keeps using.
 */
package bons.furious.mixin.stale_player_maps;

import bons.furious.patch.stale_player_maps.TreeChopMaps;

import ht.treechop.compat.NoChopRecursion;

import java.util.Map;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * TreeChop compat: hands the per-player chop-tick map to the shared
 * helper once the class is initialised.
 */
@Mixin(value = NoChopRecursion.class, remap = false)
public abstract class TreeChopNoChopRecursionMixin {

    /**
     * Keyed by Player objects with Long values, as TreeChop declares it.
     */
    @Shadow @Final private static Map<Player, Long> lastChopTickByPlayers;

    /**
     * Runs exactly once, when the JVM initialises NoChopRecursion.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void bons$trackPlayerMap(CallbackInfo ci) {
        TreeChopMaps.track(lastChopTickByPlayers);
    }
}
