// Stand-in for the targeted mod's ClaimedChunkManagerImpl: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.TeamManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ClaimedChunkManagerImpl {
    private final Map<ChunkDimPos, ClaimedChunkImpl> claimedChunks;

    public ClaimedChunkManagerImpl(TeamManager teamManager) {
        this.claimedChunks = new HashMap<>();
    }

    public ClaimedChunkImpl getChunk(ChunkDimPos pos) {
        return claimedChunks.get(pos);
    }

    public Collection<ClaimedChunkImpl> getAllClaimedChunks() {
        return claimedChunks.values();
    }

    public void registerClaim(ChunkDimPos pos, ClaimedChunk chunk) {
        claimedChunks.put(pos, (ClaimedChunkImpl) chunk);
    }

    public void unregisterClaim(ChunkDimPos pos) {
        claimedChunks.remove(pos);
    }
}
