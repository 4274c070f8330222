// Stand-in for the targeted mod's FTBChunksClient: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.ftb.mods.ftbchunks.client.map.MapDimension;
import dev.ftb.mods.ftbchunks.client.map.MapRegion;
import dev.ftb.mods.ftbchunks.client.map.MapTask;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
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

    public void updateMinimapIfNeeded(int cx, int cz, MapDimension dimension, boolean minimapBlur) {
        updateMinimapScheduled = false;
        for (MapRegion region : dimension.getRegions()) {
            NativeImage image = region.getRenderedMapImage();
            image.upload(0, 0, 0, 0, 0, image.getWidth(), image.getHeight(), minimapBlur, false, false, false);
        }
        currentPlayerChunkX = cx;
    }

    public void renderHud(GuiGraphics graphics, DeltaTracker deltaTracker) {
        boolean proportional = FTBChunksClientConfig.MINIMAP_PROPORTIONAL.get();
    }
}
