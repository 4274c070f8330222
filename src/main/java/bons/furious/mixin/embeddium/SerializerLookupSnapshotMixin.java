package bons.furious.mixin.embeddium;

import it.unimi.dsi.fastutil.longs.Long2ReferenceMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceOpenHashMap;

import java.util.concurrent.locks.StampedLock;

import org.embeddedt.embeddium.api.vertex.serializer.VertexSerializer;
import org.embeddedt.embeddium.impl.render.vertex.serializers.VertexSerializerRegistryImpl;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Serves vertex serializer lookups from a volatile snapshot of the registry cache, so hits
 * skip the {@link StampedLock#readLock()}. Misses fall back to the locked lookup, which
 * rebuilds the snapshot whenever its size differs from the cache.
 */
@Mixin(value = VertexSerializerRegistryImpl.class, remap = false)
public abstract class SerializerLookupSnapshotMixin {

    @Shadow @Final private Long2ReferenceMap<VertexSerializer> cache;
    @Shadow @Final private StampedLock lock;

    @Unique private volatile Long2ReferenceOpenHashMap<VertexSerializer> bons$snapshot;

    /**
     * @reason Lock-free snapshot reads
     */
    @Overwrite
    private VertexSerializer find(long identifier) {
        // Read the volatile field once so the null check, the lookup and the later size check all
        // use the same map.
        final Long2ReferenceOpenHashMap<VertexSerializer> snap = this.bons$snapshot;
        if (snap != null) {
            final VertexSerializer serializer = snap.get(identifier);
            if (serializer != null) {
                return serializer;
            }
        }

        // Reached on a snapshot miss or before the first snapshot exists; such lookups still take
        // the read lock.
        final long stamp = this.lock.readLock();

        try {
            // May be null; a miss in the cache is returned as null and does not change the cache.
            final VertexSerializer serializer = this.cache.get(identifier);

            // Refresh the snapshot whenever the cache size no longer matches it. The snapshot is
            // published through the volatile field only after it is fully built.
            if (snap == null || snap.size() != this.cache.size()) {
                // Rebuilt under the read lock, so several threads may each build a copy; whichever
                // write lands last is kept.
                this.bons$snapshot = new Long2ReferenceOpenHashMap<>(this.cache);
            }

            return serializer;
        } finally {
            this.lock.unlockRead(stamp);
        }
    }
}
