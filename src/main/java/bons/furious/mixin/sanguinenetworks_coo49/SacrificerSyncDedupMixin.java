package bons.furious.mixin.sanguinenetworks_coo49;

import bons.furious.patch.sanguinenetworks_coo49.SacrificerSync;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.luna.sanguine_networks.block.entity.VSBlockEntity;

import dev.shadowsoffire.placebo.cap.ModifiableEnergyStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Sacrificer sync dedup mixin. Redirects the ClientboundBlockEntityDataPacket.create call in
 * VSBlockEntity.getUpdatePacket and returns no packet when the value + slot snapshot is unchanged
 * since the last send, unless getUpdateTag has flagged a forced send.
 * Snapshot helpers: patch.sanguinenetworks_coo49.SacrificerSync */
@Mixin(value = VSBlockEntity.class, remap = false)
public abstract class SacrificerSyncDedupMixin extends BlockEntity {

    @Shadow
    @Final
    private ItemStackHandler itemHandler;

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

    /** Snapshot of what the client has already been told. */
    @Unique
    private SacrificerSync.Snapshot bons$sanguineSyncSnapshot;

    /** Set by getUpdateTag — forces the next getUpdatePacket to send. */
    @Unique
    private boolean bons$sanguineSyncMustSend;

    /** Shadow mode: the tag of the last sent packet (only kept when SHADOW on). */
    @Unique
    private CompoundTag bons$sanguineSyncShadowTag;

    protected SacrificerSyncDedupMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Redirect(
        method = "getUpdatePacket()Lnet/minecraft/network/protocol/Packet;",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/network/protocol/game/ClientboundBlockEntityDataPacket;create(Lnet/minecraft/world/level/block/entity/BlockEntity;)Lnet/minecraft/network/protocol/game/ClientboundBlockEntityDataPacket;"),
        require = 1, allow = 1
    )
    private ClientboundBlockEntityDataPacket bons$sanguineSyncPacket(BlockEntity blockEntity) {
        // The exact-class test means subclasses never dedupe. They always get a fresh packet and
        // never build a snapshot.
        boolean dedup = SacrificerSync.dedupEnabled && ((Object) this).getClass() == VSBlockEntity.class;
        SacrificerSync.Snapshot snap = this.bons$sanguineSyncSnapshot;
        // Dedup needs a baseline snapshot and no pending forced send. Without either, a packet is
        // always built.
        boolean visibleUnchanged = dedup && snap != null && !this.bons$sanguineSyncMustSend
            && SacrificerSync.valuesSame(snap, false, this.energyStorage.getEnergyStored(),
                this.catalystUses, this.maxCatalystUses, this.catalystMult, this.toProduce, this.progress,
                this.maxProgress, this.altarPos)
            && SacrificerSync.slotsSame(snap, this, this.itemHandler);
        if (!dedup) {
            // A subclass with the flag on also lands here, but it keeps its snapshot. Only
            // switching the flag off drops it.
            if (snap != null && !SacrificerSync.dedupEnabled) {
                // flag flipped back off: drop stale state so a later re-enable starts fresh
                snap = null;
                this.bons$sanguineSyncSnapshot = null;
            }
        } else if (visibleUnchanged) {
            // The shadow path returns without capturing or clearing the force flag. The shadow tag
            // therefore stays the tag of the last real capture.
            if (SacrificerSync.SHADOW) {
                // still send the packet so shadow mode can compare it with the last sent tag
                ClientboundBlockEntityDataPacket packet = ClientboundBlockEntityDataPacket.create(blockEntity);
                SacrificerSync.shadowCheck("sanguinenetworks_sync_dedup", this.bons$sanguineSyncShadowTag, packet.getTag());
                return packet;
            }
            // This path reports 0 to leftOut. The relevant mixin reports 1.
            SacrificerSync.leftOut(0);
            // A null packet from getUpdatePacket means nothing is sent for this update.
            return null;
        }
        ClientboundBlockEntityDataPacket packet = ClientboundBlockEntityDataPacket.create(blockEntity);
        if (!dedup) {
            return packet;
        }
        // The tag is read from the packet just built, so the shadow tag matches exactly what went
        // out.
        CompoundTag data = packet.getTag();
        // The forced send is satisfied only here, once a packet carrying the current state exists.
        this.bons$sanguineSyncMustSend = false;
        if (snap == null) {
            // The snapshot is allocated on the first send and then overwritten in place by
            // capture.
            snap = this.bons$sanguineSyncSnapshot = new SacrificerSync.Snapshot();
        }
        // Capture runs after create, so the snapshot records the same state the packet carries.
        SacrificerSync.capture(snap, this.energyStorage.getEnergyStored(), this.catalystUses,
            this.maxCatalystUses, this.catalystMult, this.toProduce, this.progress, this.maxProgress,
            this.altarPos, this, this.itemHandler);
        if (SacrificerSync.SHADOW) {
            this.bons$sanguineSyncShadowTag = data;
        }
        return packet;
    }

    /**
     * The tag is returned untouched. Only the force flag is set, so the next packet goes out even
     * if the values drift back to the snapshot before getUpdatePacket runs.
     */
    @ModifyReturnValue(
        method = "getUpdateTag(Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/nbt/CompoundTag;",
        at = @At("RETURN")
    )
    private CompoundTag bons$sanguineSyncTag(CompoundTag tag) {
        SacrificerSync.Snapshot snap = this.bons$sanguineSyncSnapshot;
        if (snap == null || this.bons$sanguineSyncMustSend || !SacrificerSync.dedupEnabled) {
            return tag;  // no baseline yet, a forced send is already pending, or flag off
        }
        if (!SacrificerSync.valuesSame(snap, false, this.energyStorage.getEnergyStored(),
            this.catalystUses, this.maxCatalystUses, this.catalystMult, this.toProduce, this.progress,
            this.maxProgress, this.altarPos)
            || !SacrificerSync.slotsSame(snap, this, this.itemHandler)) {
            // state changed since the last send: force-send on the next getUpdatePacket
            this.bons$sanguineSyncMustSend = true;
        }
        return tag;
    }
}
