// Stand-in for the targeted mod's ClaimManager: only the members this project calls or its mixins name.
package me.kall.fluidium.common.integration;

import java.util.List;

import me.kall.fluidium.common.integration.ftbchunks.FTBChecker;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ClaimManager {
    private static final List<IChecker> CHECKERS = List.of(new FTBChecker());

    public static boolean isClaimed(Level level, BlockPos pos) {
        for (IChecker checker : CHECKERS) {
            if (checker.isClaimed(level, pos)) return true;
        }
        return false;
    }
}
