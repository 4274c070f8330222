// Stand-in for Minecraft's LevelAccessor: only the members this project calls or its mixins name.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends EntityGetter, LevelReader {
    default boolean setBlock(BlockPos pos, BlockState state, int flags) { return false; }

    default boolean removeBlock(BlockPos pos, boolean moved) { return false; }
}
