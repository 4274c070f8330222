// Stand-in for Minecraft's PersistentEntitySectionManager: only the members this project calls or its mixins name.
package net.minecraft.world.level.entity;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;

public class PersistentEntitySectionManager<T> {
    private final Long2ObjectMap<Object> chunkLoadStatuses = new Long2ObjectOpenHashMap<>();
    private final LongArrayFIFOQueue loadingInbox = new LongArrayFIFOQueue();

    private void processPendingLoads() {
        while (!loadingInbox.isEmpty()) chunkLoadStatuses.put(loadingInbox.dequeueLong(), Boolean.TRUE);
    }
}
