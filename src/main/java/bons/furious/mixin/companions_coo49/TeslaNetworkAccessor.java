/*
 * Copies TeslaNetwork's static per-dimension network map into TeslaDistances.networks, so patch
 * code can find networks by dimension. The same map reference is stored, so networks added later
 * are visible through it. The field stays unset until TeslaNetwork's class loads.
 */
package bons.furious.mixin.companions_coo49;

import bons.furious.patch.companions_coo49.TeslaDistances;

import dev.xylonity.companions.common.tesla.TeslaNetwork;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Shares the per-dimension network map once the class has been initialised.
@Mixin(value = TeslaNetwork.class, remap = false)
public abstract class TeslaNetworkAccessor {

    @Shadow @Final private static Map<ResourceKey<Level>, TeslaNetwork> NETWORKS;

    /**
     * TAIL of the static initialiser runs after the final NETWORKS field has been assigned.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void bons$shareNetworks(CallbackInfo ci) {
        TeslaDistances.networks = NETWORKS;
    }
}
