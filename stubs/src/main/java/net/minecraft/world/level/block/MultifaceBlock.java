// Stand-in for Minecraft's MultifaceBlock: only the members this project calls or its mixins name.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class MultifaceBlock extends Block {
    public static boolean hasFace(BlockState state, Direction direction) { return false; }
}
