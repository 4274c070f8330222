// Stand-in for Minecraft's ChunkSource: only the members this project calls or its mixins name.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return null; }
}
