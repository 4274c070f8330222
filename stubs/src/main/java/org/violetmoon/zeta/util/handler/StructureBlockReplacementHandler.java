// Stand-in for the targeted mod's StructureBlockReplacementHandler: only the members this project calls or its mixins name.
package org.violetmoon.zeta.util.handler;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class StructureBlockReplacementHandler {
    private static final Set<StructureFunction> functions = new HashSet<>();

    public static void addReplacement(StructureFunction func) {
        functions.add(func);
    }

    public static BlockState getResultingBlockState(LevelAccessor level, BlockPos pos, BlockState state) {
        for (StructureFunction function : functions) {
            BlockState result = function.apply(level, pos, state);
            if (result != null) return result;
        }
        return state;
    }

    public interface StructureFunction {
        BlockState apply(LevelAccessor level, BlockPos pos, BlockState state);
    }
}
