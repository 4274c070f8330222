// Stand-in for the targeted mod's FTBChunksClient: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.client;

import dev.ftb.mods.ftbchunks.client.map.MapTask;

import net.minecraft.core.BlockPos;

public class FTBChunksClient {
    private int minimapTextureId = -1;
    private boolean updateMinimapScheduled;
    private int currentPlayerChunkX;

    public int getMinimapTextureId() {
        return minimapTextureId;
    }

    public void queueOrExecute(MapTask task) {
        task.run();
    }

    public void rerender(BlockPos pos) {
    }
}
