/*
 * Makes each Tesla block entity bring its network's distances up to date before those distances
 * are read, saved, sent to clients, changed by an outgoing connection or replaced by a load. Every
 * injection sits at the head of its target method and calls one shared helper. That helper looks
 * up the network for this block entity's level through TeslaDistances.existing and asks it to run
 * any rebuild it postponed. The helper does nothing when the feature flag is off, or when a server
 * level is touched from a thread other than its server's; a level that is not a ServerLevel passes
 * the thread check.
 */
package bons.furious.mixin.companions_coo49;

import bons.furious.patch.companions_coo49.LazyTeslaNetwork;
import bons.furious.patch.companions_coo49.TeslaDistances;

import dev.xylonity.companions.common.blockentity.AbstractTeslaBlockEntity;
import dev.xylonity.companions.common.tesla.ConnectionTarget;
import dev.xylonity.companions.common.tesla.TeslaNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractTeslaBlockEntity.class, remap = false)
public abstract class TeslaDistanceReadMixin extends BlockEntity {

    private TeslaDistanceReadMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // Skipped off the server thread; otherwise rebuilds any deferred distances of this level's network.
    @Unique
    private void bons$flushNetwork() {
        // With the flag off, the lazy network runs each recalculation at once, so nothing is ever
        // pending.
        if (!TeslaDistances.enabled) return;
        if (level instanceof ServerLevel serverLevel && !serverLevel.getServer().isSameThread()) return;
        // A null result skips the flush.
        TeslaNetwork network = TeslaDistances.existing(level);
        // The cast works because TeslaNetworkLazyMixin makes TeslaNetwork implement
        // LazyTeslaNetwork; the flush returns at once unless the network is marked dirty.
        if (network != null) ((LazyTeslaNetwork) network).bons$flushDistances();
    }

    /**
     * getDistance returns a value that the recalculation computes, so pending work must run first
     * or a stale distance would be read.
     */
    @Inject(method = "getDistance()I", at = @At("HEAD"))
    private void bons$distanceRead(CallbackInfoReturnable<Integer> cir) {
        bons$flushNetwork();
    }

    /**
     * The tag is written only after any pending rebuild has run.
     */
    @Inject(method = "saveAdditional(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/HolderLookup$Provider;)V", at = @At("HEAD"))
    private void bons$distanceSaved(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        bons$flushNetwork();
    }

    /**
     * The update tag sent to clients likewise reflects a finished rebuild.
     */
    @Inject(method = "getUpdateTag(Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/nbt/CompoundTag;", at = @At("HEAD"))
    private void bons$distanceSent(HolderLookup.Provider registries, CallbackInfoReturnable<CompoundTag> cir) {
        bons$flushNetwork();
    }

    /**
     * Both connection methods take the same ConnectionTarget argument, so one handler serves both.
     */
    @Inject(method = {"addOutgoing(Ldev/xylonity/companions/common/tesla/ConnectionTarget;)V",
            "removeOutgoing(Ldev/xylonity/companions/common/tesla/ConnectionTarget;)V"}, at = @At("HEAD"))
    private void bons$outgoingChanges(ConnectionTarget target, CallbackInfo ci) {
        bons$flushNetwork();
    }

    /**
     * Pending work runs before the loaded tag overwrites this entity's fields.
     */
    @Inject(method = "loadAdditional(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/HolderLookup$Provider;)V", at = @At("HEAD"))
    private void bons$outgoingLoaded(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        bons$flushNetwork();
    }
}
