// Stand-in for the targeted mod's DynamicLeavesBlock: only the members this project calls or its mixins name.
package com.dtteam.dynamictrees.block.leaves;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class DynamicLeavesBlock extends LeavesBlock {
    public LeavesProperties properties;

    public boolean hasAdequateLight(BlockState state, LevelAccessor level, LeavesProperties properties, BlockPos pos) {
        return false;
    }

    public static boolean isBottom(LevelAccessor level, BlockPos pos) {
        return false;
    }
}
