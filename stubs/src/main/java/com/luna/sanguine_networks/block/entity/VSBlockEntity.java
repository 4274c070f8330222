// Stand-in for the targeted mod's VSBlockEntity: only the members this project calls or its mixins name.
package com.luna.sanguine_networks.block.entity;

import dev.shadowsoffire.placebo.cap.ModifiableEnergyStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class VSBlockEntity extends BlockEntity {
    private final ItemStackHandler itemHandler = null;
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
}
