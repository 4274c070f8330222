// Stand-in for the targeted mod's ChunkManager: only the members this project calls or its mixins name.
package rbasamoyai.ritchiesprojectilelib.chunkloading;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.server.level.ServerLevel;

public class ChunkManager {
    private final LongOpenHashSet chunks = new LongOpenHashSet();
    private final LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
    private final LongOpenHashSet inQueue = new LongOpenHashSet();
    private final Long2IntOpenHashMap loaded = new Long2IntOpenHashMap();

    public void tick(ServerLevel level) {
    }
}
