// Stand-in for Minecraft's LevelChunkSection: only the members this project calls or its mixins name.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.Blocks;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonEmptyBlockCount;

    public boolean hasOnlyAir() { return nonEmptyBlockCount == 0; }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState state = states[(y & 15) << 8 | (z & 15) << 4 | (x & 15)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = getBlockState(x, y, z);
        states[(y & 15) << 8 | (z & 15) << 4 | (x & 15)] = state;
        nonEmptyBlockCount += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
        return old;
    }

    /**
     * Always true here; Minecraft tests the section's palette and can return false when no state
     * matches.
     */
    public boolean maybeHas(Predicate<BlockState> predicate) { return true; }
}
