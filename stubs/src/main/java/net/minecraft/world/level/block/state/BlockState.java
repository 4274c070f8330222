// Stand-in for Minecraft's BlockState: only the members this project calls or its mixins name.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState extends BlockBehaviour.BlockStateBase {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    @Override
    public Block getBlock() { return block; }
}
