/*
 * Turns TeslaNetwork's immediate distance recalculation into a deferred one. Each of the six
 * wrapped call sites only sets a per-network dirty flag and reports this to TeslaDistances.
 * bons$flushDistances clears the flag and runs the real recalculation once, however many changes
 * piled up. Flushes are forced before an entity unregisters, before a live entity at the same
 * position is replaced, before all networks are cleared, and by the block entity hooks in
 * TeslaDistanceReadMixin.
 */
package bons.furious.mixin.companions_coo49;

import bons.furious.patch.companions_coo49.LazyTeslaNetwork;
import bons.furious.patch.companions_coo49.TeslaDistances;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.xylonity.companions.common.blockentity.AbstractTeslaBlockEntity;
import dev.xylonity.companions.common.tesla.TeslaNetwork;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TeslaNetwork.class, remap = false)
public abstract class TeslaNetworkLazyMixin implements LazyTeslaNetwork {

    @Shadow @Final private static Map<ResourceKey<Level>, TeslaNetwork> NETWORKS;

    @Shadow @Final private Map<BlockPos, AbstractTeslaBlockEntity> blockEntities;

    @Shadow public abstract void recalculateDistances();

    /**
     * Volatile so a flag set on one thread is seen by a flush on another.
     */
    @Unique
    private volatile boolean bons$distancesDirty;

    /**
     * The pending rebuild runs while the leaving entity is still registered; the unregister's own
     * recalculation is then deferred anew.
     */
    @Inject(method = "unregisterBlockEntity(Ldev/xylonity/companions/common/blockentity/AbstractTeslaBlockEntity;)V", at = @At("HEAD"))
    private void bons$flushBeforeLeave(AbstractTeslaBlockEntity be, CallbackInfo ci) {
        bons$flushDistances();
    }

    // Flushes first when a different, still live entity occupies the position being registered.
    @Inject(method = "registerBlockEntity(Ldev/xylonity/companions/common/blockentity/AbstractTeslaBlockEntity;)V", at = @At("HEAD"))
    private void bons$flushBeforeReplace(AbstractTeslaBlockEntity be, CallbackInfo ci) {
        if (!bons$distancesDirty) return;
        AbstractTeslaBlockEntity there = blockEntities.get(be.getBlockPos());
        // Re-registering the same entity, or taking the place of a removed one, does not force a
        // flush.
        if (there != null && there != be && !there.isRemoved()) bons$flushDistances();
    }

    /**
     * require and allow of 6 make loading fail unless exactly six call sites match across the
     * listed methods.
     */
    @WrapOperation(
            method = {
                    "registerBlockEntity",
                    "unregisterBlockEntity",
                    "onConnectionAdded",
                    "onConnectionRemoved",
                    "indexEntityOutgoing",
                    "removeEntityNode"
            },
            at = @At(value = "INVOKE", target = "Ldev/xylonity/companions/common/tesla/TeslaNetwork;recalculateDistances()V"),
            require = 6,
            allow = 6
    )
    private void bons$deferRebuild(TeslaNetwork network, Operation<Void> original) {
        // Flag off keeps the unpatched behaviour of recalculating right away.
        if (!TeslaDistances.enabled) {
            original.call(network);
            return;
        }

        // Several changes before the next flush cost a single rebuild.
        bons$distancesDirty = true;
        TeslaDistances.deferred();
    }

    @Override
    public void bons$flushDistances() {
        if (!bons$distancesDirty) return;
        // Cleared before the rebuild, so a change marked while it runs leaves the flag set instead
        // of being lost.
        bons$distancesDirty = false;
        TeslaDistances.rebuilt();
        recalculateDistances();
    }

    @Inject(method = "clearAll()V", at = @At("HEAD"))
    private static void bons$flushBeforeClear(CallbackInfo ci) {
        // Each network's pending rebuild runs before clearAll proceeds.
        for (TeslaNetwork network : NETWORKS.values()) {
            ((LazyTeslaNetwork) network).bons$flushDistances();
        }
    }
}
