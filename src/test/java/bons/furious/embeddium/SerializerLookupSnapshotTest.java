/*
 * Checks that VertexSerializerRegistryImpl's private find answers a cached key while another
 * holder has its StampedLock write-locked. The test seeds cache with key 7 and confirms find
 * returns that serializer. It then takes the write lock and requires find to return the same
 * serializer within five seconds.
 */
package bons.furious.embeddium;

import static org.junit.jupiter.api.Assertions.assertSame;

import it.unimi.dsi.fastutil.longs.Long2ReferenceMap;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.locks.StampedLock;
import org.embeddedt.embeddium.api.vertex.serializer.VertexSerializer;
import org.embeddedt.embeddium.impl.render.vertex.serializers.VertexSerializerRegistryImpl;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class SerializerLookupSnapshotTest {
    /**
     * Looks up a field declared on VertexSerializerRegistryImpl by name and reads it, so owner
     * must be a registry instance.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = VertexSerializerRegistryImpl.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    @SuppressWarnings("unchecked")
    void hitsNeedNoReadLock() throws Exception {
        VertexSerializerRegistryImpl registry = new VertexSerializerRegistryImpl();
        VertexSerializer serializer = new VertexSerializer() {};
        ((Long2ReferenceMap<VertexSerializer>) field(registry, "cache")).put(7L, serializer);
        Method find = VertexSerializerRegistryImpl.class.getDeclaredMethod("find", long.class);
        find.setAccessible(true);
        assertSame(serializer, find.invoke(registry, 7L));
        // A writer holds the lock: the unwoven lookup would wait for it.
        long stamp = ((StampedLock) field(registry, "lock")).writeLock();
        // assertTimeoutPreemptively runs the call on another thread and abandons it after five
        // seconds, so a lookup that blocked on the lock fails instead of hanging the run.
        Object found = Assertions.assertTimeoutPreemptively(Duration.ofSeconds(5), () -> find.invoke(registry, 7L));
        assertSame(serializer, found);
    }
}
