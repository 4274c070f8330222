/*
 * Checks that, while HnnClientCache is enabled, ClientEntityCache serves a cached display entity
 * and ages it on the client tick without running the cache's own method bodies, which
 * ClientEntityCache.ran counts. With the flag off, the same entity is still returned and ticked,
 * and both of those calls count as runs.
 */
package bons.furious.hostilenetworks_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.hostilenetworks_coo49.HnnClientCache;
import dev.shadowsoffire.hostilenetworks.util.ClientEntityCache;
import dev.shadowsoffire.hostilenetworks.util.DisplayEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import org.junit.jupiter.api.Test;

class ClientEntityCacheTest {
    @Test
    void aCachedDisplayEntityIsServedAndAgedByTheTick() {
        DisplayEntity display = new DisplayEntity();
        Level level = new Level() {};
        // The first call creates and caches the entity; ran is reset afterwards, so only the later
        // calls are counted.
        Entity entity = ClientEntityCache.computeIfAbsent(display, level);
        ClientEntityCache.ran = 0;
        assertSame(entity, ClientEntityCache.computeIfAbsent(display, level));
        ClientEntityCache.tick(new ClientTickEvent.Pre());
        // One client tick takes the entity's tickCount from 0 to 1.
        assertEquals(1, entity.tickCount);
        assertEquals(0, ClientEntityCache.ran); // neither original body ran
        HnnClientCache.enabled = false;
        try {
            assertSame(entity, ClientEntityCache.computeIfAbsent(display, level));
            ClientEntityCache.tick(new ClientTickEvent.Pre());
        } finally {
            HnnClientCache.enabled = true;
        }
        // The tick made with the flag off takes tickCount to 2, and ran counts both the lookup and
        // the tick from that block.
        assertEquals(2, entity.tickCount);
        assertEquals(2, ClientEntityCache.ran);
    }
}
