// Stand-in for Minecraft's PlayerChunkSender: only the members this project calls or its mixins name.
package net.minecraft.server.network;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class PlayerChunkSender {
    // Chunk Sending's packet cache and the handler its PlayerChunkSenderPacketCacheMixin merges here,
    // wrapping the packet construction in sendChunk; MixinSquared's @TargetHandler selects it.
    public static final Map<LevelChunk, ClientboundLevelChunkWithLightPacket> chunksending$packetCache = new HashMap<>();

    public static void sendChunk(ServerGamePacketListenerImpl listener, ServerLevel level, LevelChunk chunk) {
        listener.send(handler$zzd000$chunksending$prioCached(chunk, level.getLightEngine(), null, null,
                args -> new ClientboundLevelChunkWithLightPacket((LevelChunk) args[0], (LevelLightEngine) args[1], (BitSet) args[2], (BitSet) args[3]),
                listener, level, chunk));
    }

    private static ClientboundLevelChunkWithLightPacket handler$zzd000$chunksending$prioCached(LevelChunk chunk, LevelLightEngine lightEngine,
            BitSet skyLight, BitSet blockLight, Operation<ClientboundLevelChunkWithLightPacket> original,
            ServerGamePacketListenerImpl listener, ServerLevel level, LevelChunk existingChunk) {
        return chunksending$packetCache.computeIfAbsent(chunk, c -> original.call(chunk, lightEngine, skyLight, blockLight));
    }
}
