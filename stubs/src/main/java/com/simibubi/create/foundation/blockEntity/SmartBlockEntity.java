// Stand-in for the targeted mod's SmartBlockEntity: only the members this project calls or its mixins name.
package com.simibubi.create.foundation.blockEntity;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SmartBlockEntity extends BlockEntity {
    private final List<BlockEntityBehaviour> behaviours = new ArrayList<>();

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * This tick only ticks each behaviour, unlike Create's, which also initializes the block
     * entity and runs lazy ticks.
     */
    public void tick() {
        forEachBehaviour(BlockEntityBehaviour::tick);
    }

    public void forEachBehaviour(Consumer<BlockEntityBehaviour> action) {
        behaviours.forEach(action);
    }

    public Collection<BlockEntityBehaviour> getAllBehaviours() {
        return behaviours;
    }
}
