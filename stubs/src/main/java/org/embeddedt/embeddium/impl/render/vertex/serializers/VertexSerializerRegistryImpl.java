// Stand-in for the targeted mod's VertexSerializerRegistryImpl: only the members this project calls or its mixins name.
package org.embeddedt.embeddium.impl.render.vertex.serializers;

import java.util.concurrent.locks.StampedLock;

import it.unimi.dsi.fastutil.longs.Long2ReferenceMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceOpenHashMap;

import org.embeddedt.embeddium.api.vertex.serializer.VertexSerializer;

public class VertexSerializerRegistryImpl {
    private final Long2ReferenceMap<VertexSerializer> cache = new Long2ReferenceOpenHashMap<>();
    private final StampedLock lock = new StampedLock();

    private VertexSerializer find(long identifier) {
        long stamp = lock.readLock();
        try {
            return cache.get(identifier);
        } finally {
            lock.unlockRead(stamp);
        }
    }
}
