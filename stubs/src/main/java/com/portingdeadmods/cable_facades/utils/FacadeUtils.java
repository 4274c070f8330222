// Stand-in for the targeted mod's FacadeUtils: only the members this project calls or its mixins name.
package com.portingdeadmods.cable_facades.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class FacadeUtils {
    public static BlockState getFacadeData(BlockGetter getter, BlockPos pos) {
        return null;
    }
}
