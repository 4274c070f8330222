// Stand-in for Minecraft's ServerChunkCache: only the members this project calls or its mixins name.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    public final ChunkMap chunkMap = new ChunkMap();

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }
}
