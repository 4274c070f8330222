/*
 * Checks that FTBChunksClient.updateMinimapIfNeeded holds back texture uploads while the GUI is
 * hidden and MinimapHiddenDefer is enabled. A counting NativeImage sits in a single MapRegion of
 * the dimension. Hiding the GUI leaves the count at zero and showing it again uploads once. Hiding
 * it with the flag off uploads anyway.
 */
package bons.furious.ftbchunks_minimap_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.ftbchunks_minimap_c49.MinimapHiddenDefer;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import dev.ftb.mods.ftbchunks.client.FTBChunksClient;
import dev.ftb.mods.ftbchunks.client.map.MapDimension;
import dev.ftb.mods.ftbchunks.client.map.MapRegion;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import org.junit.jupiter.api.Test;

class HiddenMinimapTest {
    @Test
    void hiddenRebuildKeepsItsUploadsBack() {
        // Registers this thread as the render thread before any client call runs.
        RenderSystem.initRenderThread();
        Minecraft mc = new Minecraft();
        mc.options = new Options();
        int[] uploads = {0};
        NativeImage image = new NativeImage(16, 16, false) {
            @Override
            public void upload(int level, int x, int y, int skipPixels, int skipRows, int width, int height,
                    boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
                // Only counts the call; the override does nothing else.
                uploads[0]++;
            }
        };
        MapDimension dimension = new MapDimension(List.of(new MapRegion(image)));
        FTBChunksClient client = new FTBChunksClient();
        mc.options.hideGui = true;
        client.updateMinimapIfNeeded(0, 0, dimension, false);
        assertEquals(0, uploads[0]);
        mc.options.hideGui = false;
        client.updateMinimapIfNeeded(0, 0, dimension, false);
        // Once the GUI shows again, the update uploads, taking the count from 0 to 1.
        assertEquals(1, uploads[0]);
        mc.options.hideGui = true;
        MinimapHiddenDefer.enabled = false;
        try {
            client.updateMinimapIfNeeded(0, 0, dimension, false);
            // With the flag off, the hidden GUI no longer holds the upload back, so the count
            // reaches 2.
            assertEquals(2, uploads[0]);
        } finally {
            MinimapHiddenDefer.enabled = true;
        }
    }
}
