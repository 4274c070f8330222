// Stand-in for Minecraft's LevelChunk: only the members this project calls or its mixins name.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, new LevelChunkSection[0]);
        this.level = level;
    }

    public Level getLevel() { return level; }
}
