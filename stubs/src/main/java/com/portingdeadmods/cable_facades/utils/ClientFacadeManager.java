// Stand-in for the targeted mod's ClientFacadeManager: only the members this project calls or its mixins name.
package com.portingdeadmods.cable_facades.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ClientFacadeManager {
    public static boolean isEmpty() {
        return true;
    }

    public static BlockState get(BlockPos pos) {
        return null;
    }
}
