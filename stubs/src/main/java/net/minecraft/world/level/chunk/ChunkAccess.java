// Stand-in for Minecraft's ChunkAccess: only the members this project calls or its mixins name.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelChunkSection[] sections;

    protected ChunkAccess(ChunkPos pos, LevelChunkSection[] sections) {
        this.chunkPos = pos;
        this.sections = sections;
    }

    public ChunkPos getPos() { return chunkPos; }

    public LevelChunkSection[] getSections() { return sections; }
}
