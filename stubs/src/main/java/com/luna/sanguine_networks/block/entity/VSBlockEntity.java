// Stand-in for the targeted mod's VSBlockEntity: only the members this project calls or its mixins name.
package com.luna.sanguine_networks.block.entity;

import dev.shadowsoffire.placebo.cap.ModifiableEnergyStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class VSBlockEntity extends BlockEntity {
    private final ItemStackHandler itemHandler = new ItemStackHandler(1);
    private final ModifiableEnergyStorage energyStorage = new ModifiableEnergyStorage();
    private int catalystUses;
    private int maxCatalystUses;
    private int progress;
    private int maxProgress;
    private int toProduce;
    private float catalystMult;
    private BlockPos altarPos;

    public VSBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }
}
