// Stand-in for Minecraft's TickingTracker: only the members this project calls or its mixins name.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

public class TickingTracker {
    protected final Long2ByteMap chunks = new Long2ByteOpenHashMap();

    protected void setLevel(long chunk, int level) { chunks.put(chunk, (byte) level); }
}
