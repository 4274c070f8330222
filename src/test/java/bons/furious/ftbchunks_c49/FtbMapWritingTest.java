/*
 * Two checks on FTB Chunks map writing. The first shows that, with MapWritingOff enabled, a task
 * handed to queueOrExecute does not run, and that it runs at once when the flag is off. The second
 * fills five 512 by 512 channels from a seeded Random and runs the region write step on them. It
 * then compares each image's int buffer with one built pixel by pixel through setRGB.
 */
package bons.furious.ftbchunks_c49;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.ftbchunks_c49.MapWritingOff;
import bons.furious.patch.ftbchunks_c49.RegionWriteDirect;
import dev.ftb.mods.ftbchunks.client.FTBChunksClient;
import dev.ftb.mods.ftbchunks.client.map.MapRegionData;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

class FtbMapWritingTest {
    @Test
    void mapTasksAreDropped() {
        // An array element, so the lambda can record that it ran.
        boolean[] ran = {false};
        FTBChunksClient client = new FTBChunksClient();
        client.queueOrExecute(() -> ran[0] = true);
        assertFalse(ran[0]);
        MapWritingOff.enabled = false;
        try {
            client.queueOrExecute(() -> ran[0] = true);
            assertTrue(ran[0]);
        } finally {
            MapWritingOff.enabled = true;
        }
    }

    @Test
    void regionImagesHoldWhatSetRgbWouldStore() {
        // The fixed seed 11 makes the inputs the same on every run.
        Random random = new Random(11);
        int n = 512 * 512;
        short[] data = new short[n], blocks = new short[n];
        int[][] channels = new int[5][n];
        for (int i = 0; i < n; i++) {
            // Channels 0 and 4 hold the short values widened to int, which is what the write step
            // receives as data and blocks; channels 1 to 3 hold full random ints.
            channels[0][i] = data[i] = (short) random.nextInt();
            channels[4][i] = blocks[i] = (short) random.nextInt();
            for (int c = 1; c < 4; c++) channels[c][i] = random.nextInt();
        }
        List<BufferedImage> images = new ArrayList<>();
        // Snapshot of the static counter; the write is expected to add 5 * 262144 = 1310720, one
        // for each pixel of each of the five images.
        long direct = RegionWriteDirect.direct;
        new MapRegionData().lambda$write$0(data, blocks, channels[1], channels[2], channels[3], images);
        assertEquals(direct + 5L * n, RegionWriteDirect.direct);
        for (int c = 0; c < 5; c++) {
            // Image 0 is ARGB and images 1 to 4 are RGB; setRGB on an RGB image drops the alpha
            // byte, so the expected buffers carry the same conversion.
            BufferedImage expected = new BufferedImage(512, 512, c == 0 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            // Pixel i maps to x = i & 511 and y = i >> 9; for example, i = 513 lands at (1, 1).
            for (int i = 0; i < n; i++) expected.setRGB(i & 511, i >> 9, channels[c][i]);
            assertArrayEquals(pixels(expected), pixels(images.get(c)), "image " + c);
        }
    }

    private static int[] pixels(BufferedImage image) {
        // Reads the backing int array directly, which requires a DataBufferInt; both image types
        // used here are backed by one.
        return ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
    }
}
