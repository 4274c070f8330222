// Stand-in for Minecraft's LevelChunk: only the members this project calls or its mixins name.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds one empty section per 16 blocks of its level's height and answers block lookups from them,
 * giving air for any y outside those sections.
 */
public class LevelChunk extends ChunkAccess {
    final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, emptySections(level == null ? 0 : level.getHeight() >> 4));
        this.level = level;
    }

    private static LevelChunkSection[] emptySections(int count) {
        LevelChunkSection[] sections = new LevelChunkSection[count];
        for (int i = 0; i < count; i++) sections[i] = new LevelChunkSection();
        return sections;
    }

    public Level getLevel() { return level; }

    @Override
    public int getMinBuildHeight() { return level.getMinBuildHeight(); }

    @Override
    public int getHeight() { return level.getHeight(); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int index = getSectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) return Blocks.AIR.defaultBlockState();
        return sections[index].getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }
}
