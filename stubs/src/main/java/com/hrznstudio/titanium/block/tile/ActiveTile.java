// Stand-in for the targeted mod's ActiveTile: only the members this project calls or its mixins name.
package com.hrznstudio.titanium.block.tile;

import com.hrznstudio.titanium.block.RotatableBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ActiveTile extends BlockEntity {
    public ActiveTile(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public Direction getFacingDirection() {
        if (level.getBlockState(worldPosition).hasProperty(RotatableBlock.FACING_ALL)) {
            return level.getBlockState(worldPosition).getValue(RotatableBlock.FACING_ALL);
        }
        if (level.getBlockState(worldPosition).hasProperty(RotatableBlock.FACING_HORIZONTAL)) {
            return level.getBlockState(worldPosition).getValue(RotatableBlock.FACING_HORIZONTAL);
        }
        return Direction.NORTH;
    }
}
