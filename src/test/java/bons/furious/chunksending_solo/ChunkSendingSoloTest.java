package bons.furious.chunksending_solo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.chunksending_solo.ChunkSendingSolo;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.PlayerChunkSender;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import org.junit.jupiter.api.Test;

class ChunkSendingSoloTest {
    @Test
    void soloPlayerGetsFreshPacketsAndNoCachedCopy() {
        PlayerList players = new PlayerList() {
            @Override
            public int getPlayerCount() { return 1; }
        };
        MinecraftServer server = new MinecraftServer() {
            @Override
            public PlayerList getPlayerList() { return players; }
        };
        ServerLevel level = new ServerLevel() {
            @Override
            public MinecraftServer getServer() { return server; }
        };
        List<Packet<?>> sent = new ArrayList<>();
        ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl() {
            @Override
            public void send(Packet<?> packet) { sent.add(packet); }
        };
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(0, 0));
        PlayerChunkSender.sendChunk(listener, level, chunk);
        PlayerChunkSender.sendChunk(listener, level, chunk);
        assertNotSame(sent.get(0), sent.get(1));
        assertTrue(PlayerChunkSender.chunksending$packetCache.isEmpty());

        ChunkSendingSolo.enabled = false;
        try {
            PlayerChunkSender.sendChunk(listener, level, chunk);
            PlayerChunkSender.sendChunk(listener, level, chunk);
            assertSame(sent.get(2), sent.get(3));
            assertEquals(1, PlayerChunkSender.chunksending$packetCache.size());
        } finally {
            ChunkSendingSolo.enabled = true;
            PlayerChunkSender.chunksending$packetCache.clear();
        }
    }
}
