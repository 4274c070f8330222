/*
 * Checks that posting ChunkWatchEvent.UnWatch removes the matching player and chunk entry from
 * CommonEvents' private static PENDING_AURA_CHUNKS multimap, and that with WatchedChunkPurge off
 * the entry stays. The multimap is reached by reflection and is the live static instance, so
 * removals by the handler show up here.
 */
package bons.furious.naturesaura_watch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.naturesaura_watch.WatchedChunkPurge;
import com.google.common.collect.SetMultimap;
import de.ellpeck.naturesaura.events.CommonEvents;
import java.lang.reflect.Field;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import org.junit.jupiter.api.Test;

class WatchedChunkPurgeTest {
    @Test
    void anUnwatchedChunkLeavesThePendingList() throws Exception {
        Field field = CommonEvents.class.getDeclaredField("PENDING_AURA_CHUNKS");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        SetMultimap<UUID, ChunkPos> pending = (SetMultimap<UUID, ChunkPos>) field.get(null);
        UUID id = UUID.randomUUID();
        // The player is matched only by UUID; a random id keeps this entry apart from others in
        // the shared map.
        ServerPlayer player = new ServerPlayer() {
            @Override
            public UUID getUUID() { return id; }
        };
        pending.put(id, new ChunkPos(1, 2));
        // The same ChunkPos values as the entry, so removal depends on ChunkPos equality, not
        // identity.
        NeoForge.EVENT_BUS.post(new ChunkWatchEvent.UnWatch(player, new ChunkPos(1, 2)));
        assertFalse(pending.containsEntry(id, new ChunkPos(1, 2)));
        // The entry is put back so the disabled run starts from the same state.
        pending.put(id, new ChunkPos(1, 2));
        WatchedChunkPurge.enabled = false;
        try {
            NeoForge.EVENT_BUS.post(new ChunkWatchEvent.UnWatch(player, new ChunkPos(1, 2)));
        } finally {
            WatchedChunkPurge.enabled = true;
        }
        // The entry survives the disabled UnWatch; this is checked after the switch has been
        // restored.
        assertTrue(pending.containsEntry(id, new ChunkPos(1, 2)));
    }
}
