/*
 * Suppresses repeat update packets for the sacrificer block entity by comparing its visible state
 * with a snapshot taken when a packet last went out. The getUpdateTag return hook compares the
 * live fields with that snapshot and sets a must-send flag when they differ. The getUpdatePacket
 * HEAD hook returns null while the snapshot matches and no send is pending. The RETURN hook
 * captures a fresh snapshot after every non-null packet and clears the flag. The snapshot is
 * created lazily, so the first packet after enabling always goes out. Turning relevantEnabled off
 * drops the snapshot.
 */
package bons.furious.mixin.sanguinenetworks_coo49;

import bons.furious.patch.sanguinenetworks_coo49.SacrificerSync;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.luna.sanguine_networks.block.entity.VSBlockEntity;

import dev.shadowsoffire.placebo.cap.ModifiableEnergyStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Sacrificer sync relevant mixin: getUpdatePacket HEAD + the returned Packet. Returns no packet when the
 * value + slot snapshot is unchanged AND no forced send is pending; every packet that goes out is captured.
 * Snapshot helpers: patch.sanguinenetworks_coo49.SacrificerSync */
@Mixin(value = VSBlockEntity.class, remap = false)
public abstract class SacrificerSyncRelevantMixin extends BlockEntity {

    /**
     * Its slots are compared and captured through slotsSame and capture, alongside the scalar
     * fields below.
     */
    @Shadow
    @Final
    private ItemStackHandler itemHandler;

    /**
     * Only getEnergyStored is read, both for comparison and for capture.
     */
    @Shadow
    @Final
    private ModifiableEnergyStorage energyStorage;

    @Shadow
    private int catalystUses;

    @Shadow
    private int maxCatalystUses;

    @Shadow
    private int progress;

    @Shadow
    private int maxProgress;

    @Shadow
    private int toProduce;

    @Shadow
    private float catalystMult;

    @Shadow
    private BlockPos altarPos;

    /**
     * Null until the first non-null packet is captured with relevantEnabled on, and reset to null
     * whenever the flag is found off.
     */
    @Unique
    private SacrificerSync.Snapshot bons$sanguineRelevantSnapshot;

    /**
     * Set by getUpdateTag when the state differs from the snapshot, and cleared each time a packet
     * is captured.
     */
    @Unique
    private boolean bons$sanguineRelevantMustSend;

    protected SacrificerSyncRelevantMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Inject(
        method = "getUpdatePacket()Lnet/minecraft/network/protocol/Packet;",
        at = @At("HEAD"),
        cancellable = true
    )
    private void bons$sanguineRelevantPacket(CallbackInfoReturnable<Packet> cir) {
        SacrificerSync.Snapshot snap = this.bons$sanguineRelevantSnapshot;
        // With the flag off nothing is suppressed, and the original getUpdatePacket runs
        // unchanged.
        if (!SacrificerSync.relevantEnabled) {
            if (snap != null) {
                this.bons$sanguineRelevantSnapshot = null;  // don't carry stale state into a re-enable
            }
            return;
        }
        // The exact-class test leaves subclasses of VSBlockEntity unsuppressed, since their extra
        // state is not in the snapshot.
        if (snap != null && !this.bons$sanguineRelevantMustSend && ((Object) this).getClass() == VSBlockEntity.class
            && SacrificerSync.valuesSame(snap, true, this.energyStorage.getEnergyStored(), this.catalystUses,
                this.maxCatalystUses, this.catalystMult, this.toProduce, this.progress, this.maxProgress,
                this.altarPos)
            && SacrificerSync.slotsSame(snap, this, this.itemHandler)) {
            SacrificerSync.leftOut(1);
            // Cancelling with null makes getUpdatePacket report no packet; the counter call above
            // records each such skip.
            cir.setReturnValue(null);
        }
    }

    @ModifyReturnValue(
        method = "getUpdatePacket()Lnet/minecraft/network/protocol/Packet;",
        at = @At("RETURN")
    )
    private Packet bons$sanguineRelevantSent(Packet packet) {
        // A null packet here means nothing was sent, so the snapshot is kept as the last sent
        // state and the pending flag stays set.
        if (!SacrificerSync.relevantEnabled || packet == null || ((Object) this).getClass() != VSBlockEntity.class) {
            return packet;
        }
        // Clearing the flag before capture pairs each forced send with exactly one packet.
        this.bons$sanguineRelevantMustSend = false;
        SacrificerSync.Snapshot snap = this.bons$sanguineRelevantSnapshot;
        if (snap == null) {
            snap = this.bons$sanguineRelevantSnapshot = new SacrificerSync.Snapshot();
        }
        // The fields captured are the same ones compared at HEAD and in getUpdateTag, so a later
        // match means the client already holds these values.
        SacrificerSync.capture(snap, this.energyStorage.getEnergyStored(), this.catalystUses,
            this.maxCatalystUses, this.catalystMult, this.toProduce, this.progress, this.maxProgress,
            this.altarPos, this, this.itemHandler);
        return packet;
    }

    @ModifyReturnValue(
        method = "getUpdateTag(Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/nbt/CompoundTag;",
        at = @At("RETURN")
    )
    private CompoundTag bons$sanguineRelevantTag(CompoundTag tag) {
        SacrificerSync.Snapshot snap = this.bons$sanguineRelevantSnapshot;
        // With no baseline, or a send already pending, there is nothing to decide here.
        if (snap == null || this.bons$sanguineRelevantMustSend || !SacrificerSync.relevantEnabled) {
            return tag;
        }
        if (!SacrificerSync.valuesSame(snap, true, this.energyStorage.getEnergyStored(),
            this.catalystUses, this.maxCatalystUses, this.catalystMult, this.toProduce, this.progress,
            this.maxProgress, this.altarPos)
            || !SacrificerSync.slotsSame(snap, this, this.itemHandler)) {
            // The flag forces the next getUpdatePacket to send even if the fields drift back to
            // the snapshot values before it runs.
            this.bons$sanguineRelevantMustSend = true;
        }
        return tag;
    }
}
