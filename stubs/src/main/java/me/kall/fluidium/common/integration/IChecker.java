// Stand-in for the targeted mod's IChecker: only the members this project calls or its mixins name.
package me.kall.fluidium.common.integration;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface IChecker {
    boolean isClaimed(Level level, BlockPos pos);
}
