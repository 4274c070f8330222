package bons.furious.mixin.mobgrindingutils_coo49;

import bons.furious.patch.mobgrindingutils_coo49.FanSync;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import mob_grinding_utils.tile.TileEntityFan;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Decides, before the tile has touched a packet, whether a packet is worth
 * building at all.
 */
@Mixin(value = TileEntityFan.class, remap = false)
public abstract class FanSyncDedupMixin extends BlockEntity {

    @Shadow public boolean showRenderBox;
    @Shadow float xPos, yPos, zPos, xNeg, yNeg, zNeg;

    /**
     * What the client already has. Written only after a packet has actually been
     * built for it -- a suppressed packet must not move this.
     */
    @Unique private FanSync.Snapshot bons$mobgrindingutilsFanSnapshot;
    /** One-shot: the next packet must go regardless. */
    @Unique private boolean bons$mobgrindingutilsFanMustSend;
    /** True while this mixin builds its own packet, so the tag hook leaves it alone. */
    @Unique private boolean bons$mobgrindingutilsFanBuilding;
    /** Shadow mode only; null otherwise. */
    @Unique private CompoundTag bons$mobgrindingutilsFanShadowTag;
    /** Consecutive skipped packets; the 20th in a row is built anyway. */
    @Unique private int bons$mobgrindingutilsFanQuiet;
    /** Game time of the last packet request. */
    @Unique private long bons$mobgrindingutilsFanAsked = Long.MIN_VALUE;
    /** Permanent per-instance latch once the block entity is not plain. */
    @Unique private boolean bons$mobgrindingutilsFanOwn;

    protected FanSyncDedupMixin(BlockEntityType<?> type, BlockPos pos,
            BlockState state) {
        super(type, pos, state);
    }

    @WrapMethod(method = "getUpdatePacket()Lnet/minecraft/network/protocol/game/ClientboundBlockEntityDataPacket;")
    private ClientboundBlockEntityDataPacket
            bons$mobgrindingutilsFanPacket(Operation<ClientboundBlockEntityDataPacket> original) {
        // Once latched, this instance bypasses deduplication for good and keeps no snapshot.
        if (bons$mobgrindingutilsFanOwn) {
            return original.call();
        }
        if (!FanSync.enabled) {
            // Dropping the snapshot means the first request after re-enabling is always built.
            bons$mobgrindingutilsFanSnapshot = null;
            return original.call();
        }
        if (!FanSync.blockEntityPlain(this)) {
            bons$mobgrindingutilsFanOwn = true;
            bons$mobgrindingutilsFanSnapshot = null;
            return original.call();
        }
        // The inventory is part of the compared state, so item changes also count as changes.
        Container inv = (Container) this;
        FanSync.Snapshot s = bons$mobgrindingutilsFanSnapshot;
        /* A second request within the same game tick is always built. */
        long now = level == null ? Long.MIN_VALUE : level.getGameTime();
        // With no level, now is Long.MIN_VALUE, the field's initial value. Every request then
        // counts as a same-tick repeat and is built.
        boolean again = now == bons$mobgrindingutilsFanAsked;
        bons$mobgrindingutilsFanAsked = now;
        // Skipping is possible only with a snapshot and no pending forced send.
        if (s != null && !bons$mobgrindingutilsFanMustSend
                && FanSync.unchanged(s, showRenderBox, xPos, yPos, zPos,
                        xNeg, yNeg, zNeg, inv)) {
            // Shadow mode never skips. It builds the packet and only compares its tag with the
            // last built one.
            if (FanSync.SHADOW) {
                ClientboundBlockEntityDataPacket p = original.call();
                FanSync.shadowCheck(bons$mobgrindingutilsFanShadowTag, FanSync.tagOf(p));
                return p;         /* still delivered */
            }
            /* Nothing synced has moved: skip the packet unless this is a
             * same-tick repeat or the 20th quiet request in a row. */
            if (!again && ++bons$mobgrindingutilsFanQuiet < 20) {
                // The counter starts at 0, so quiet requests 1 to 19 are dropped. The 20th reaches
                // 20 and falls through to a build, which resets it.
                FanSync.leftOut();
                return null;              /* no build, and no packet sent */
            }
        }
        // create reads getUpdateTag. The flag stops that hook from forcing a send for the packet
        // being built, and finally clears it even if creation throws.
        bons$mobgrindingutilsFanBuilding = true;
        final ClientboundBlockEntityDataPacket p;
        try {
            p = ClientboundBlockEntityDataPacket.create(this);
        } finally {
            bons$mobgrindingutilsFanBuilding = false;
        }
        bons$mobgrindingutilsFanQuiet = 0;
        /* A same-tick repeat forces the next request to be built as well. */
        bons$mobgrindingutilsFanMustSend = again;
        if (s == null) {
            bons$mobgrindingutilsFanSnapshot = s = new FanSync.Snapshot();
        }
        // The snapshot is taken only after the packet exists, so it matches what was just sent.
        FanSync.capture(s, showRenderBox, xPos, yPos, zPos, xNeg, yNeg, zNeg,
            inv);
        if (FanSync.SHADOW) {
            // Kept as the reference for the next shadow comparison.
            bons$mobgrindingutilsFanShadowTag = FanSync.tagOf(p);
        }
        return p;
    }

    /**
     * Leaves the tag as it is, but forces the next packet when the tag is read
     * while the synced state no longer matches the snapshot.
     */
    @ModifyReturnValue(
            method = "getUpdateTag(Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/nbt/CompoundTag;",
            at = @At("RETURN"))
    private CompoundTag bons$mobgrindingutilsFanTag(CompoundTag tag) {
        FanSync.Snapshot s = bons$mobgrindingutilsFanSnapshot;
        // Reads during the mixin's own build, with a send already forced, with no snapshot or when
        // disabled, change nothing.
        if (s == null || bons$mobgrindingutilsFanBuilding
                || bons$mobgrindingutilsFanMustSend || !FanSync.enabled) {
            return tag;
        }
        if (!FanSync.blockEntityPlain(this)
                || !FanSync.unchanged(s, showRenderBox, xPos, yPos, zPos,
                        xNeg, yNeg, zNeg, (Container) this)) {
            // Forces the next getUpdatePacket to build even if the state drifts back to the
            // snapshot first.
            bons$mobgrindingutilsFanMustSend = true;
            return tag;
        }
        return tag;
    }
}
