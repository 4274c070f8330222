// Stand-in for the targeted mod's AbstractTeslaBlockEntity: only the members this project calls or its mixins name.
package dev.xylonity.companions.common.blockentity;

import dev.xylonity.companions.common.tesla.ConnectionTarget;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractTeslaBlockEntity extends BlockEntity {
    private final Set<ConnectionTarget> outgoing = new LinkedHashSet<>();
    private int distance;

    public AbstractTeslaBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public int getDistance() {
        return distance;
    }

    public void addOutgoing(ConnectionTarget target) {
        outgoing.add(target);
    }

    public void removeOutgoing(ConnectionTarget target) {
        outgoing.remove(target);
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }
}
