/*
 * Checks that drawing a vehicle's health row makes one buffer upload and no per-heart blit calls
 * while HudQuadBatch is on. With the batch switched off, the same row falls back to ten separate
 * blits. A GuiGraphics subclass counts blits so that the two paths can be told apart.
 */
package bons.furious.immersive_overlays;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.immersive_overlays.HudQuadBatch;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import immersive_aircraft.client.OverlayRenderer;
import immersive_aircraft.entity.VehicleEntity;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class HealthBatchTest {
    /**
     * Counts blit calls instead of drawing, and is built with null, so the overridden blit is the
     * only behaviour the test relies on.
     */
    static final class CountingGraphics extends GuiGraphics {
        int blits;

        CountingGraphics() { super(null); }

        @Override
        public void blit(ResourceLocation atlas, int x, int y, float u, float v, int w, int h, int texW, int texH) { blits++; }
    }

    @Test
    void heartsOfOneTextureAreOneDraw() {
        RenderSystem.initRenderThread();
        OverlayRenderer overlay = new OverlayRenderer();
        VehicleEntity vehicle = new VehicleEntity() {};
        CountingGraphics g = new CountingGraphics();
        // The upload counter is global and may carry counts from earlier tests, so it is read
        // first and the test expects exactly one more.
        int draws = BufferUploader.draws;
        overlay.renderAircraftHealth(null, g, vehicle, 0);
        assertEquals(0, g.blits);
        assertEquals(draws + 1, BufferUploader.draws);
        // The flag is static, so the finally block puts it back to keep later tests on the batched
        // path.
        HudQuadBatch.enabled = false;
        try {
            overlay.renderAircraftHealth(null, g, vehicle, 0);
            // The batched call made no blits, so all ten counted here come from this one unbatched
            // call.
            assertEquals(10, g.blits);
        } finally {
            HudQuadBatch.enabled = true;
        }
    }
}
