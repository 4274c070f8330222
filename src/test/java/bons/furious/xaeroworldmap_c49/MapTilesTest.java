/*
 * Checks two world map changes. A new RegionTexture shares the all-zero LazyHeights.SHARED height
 * table until its first putHeight gives it its own. The map processor thins upload passes while no
 * GuiMap is open. Tile exposes the protected heightValues field to the test.
 */
package bons.furious.xaeroworldmap_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.xaeroworldmap_c49.LazyHeights;
import java.util.Arrays;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import xaero.map.MapProcessor;
import xaero.map.gui.GuiMap;
import xaero.map.misc.ConsistentBitArray;
import xaero.map.region.texture.RegionTexture;

class MapTilesTest {
    static final class Tile extends RegionTexture {
        ConsistentBitArray heights() { return heightValues; }
    }

    @Test
    void tilesShareOneEmptyHeightTableUntilTheyGetAHeight() {
        Tile tile = new Tile();
        assertSame(LazyHeights.SHARED, tile.heights());
        tile.putHeight(7, 300);
        // Writing a height swaps in a private table, so the 300 at index 7 never reaches the
        // shared one; the assertion after next checks that the shared table is still all zeros.
        assertNotSame(LazyHeights.SHARED, tile.heights());
        assertEquals(300, tile.heights().get(7));
        assertTrue(Arrays.stream(LazyHeights.SHARED.getData()).allMatch(v -> v == 0));
        LazyHeights.enabled = false;
        try {
            assertNotSame(LazyHeights.SHARED, new Tile().heights());
        } finally {
            LazyHeights.enabled = true;
        }
    }

    @Test
    void uploadsAreThinnedWhileTheMapScreenIsClosed() {
        Minecraft mc = new Minecraft();
        MapProcessor processor = new MapProcessor();
        processor.onRenderProcess();
        int passes = processor.uploadPasses;
        processor.onRenderProcess();
        assertEquals(1_000_000L, processor.uploadAllowance);
        // With no screen open, the second call adds no upload pass.
        assertEquals(passes, processor.uploadPasses);
        mc.screen = new GuiMap();
        processor.onRenderProcess();
        processor.onRenderProcess();
        assertEquals(3_000_000L, processor.uploadAllowance);
        // With GuiMap open, both calls run a pass, giving passes + 2.
        assertEquals(passes + 2, processor.uploadPasses);
    }
}
