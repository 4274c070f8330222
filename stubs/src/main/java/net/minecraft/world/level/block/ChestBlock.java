// Stand-in for Minecraft's ChestBlock: only the members this project calls or its mixins name.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

public class ChestBlock extends Block {
    public static boolean isChestBlockedAt(LevelAccessor level, BlockPos pos) {
        BlockPos above = pos.above();
        return level.getBlockState(above).isSolidRender(level, above);
    }
}
