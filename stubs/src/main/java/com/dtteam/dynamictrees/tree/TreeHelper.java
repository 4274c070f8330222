// Stand-in for the targeted mod's TreeHelper: only the members this project calls or its mixins name.
package com.dtteam.dynamictrees.tree;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class TreeHelper {
    public static boolean isBranch(BlockState state) {
        return false;
    }

    public static boolean isLeaves(BlockState state) {
        return false;
    }

    public static boolean isTreePart(BlockGetter level, BlockPos pos) {
        return false;
    }
}
