/*
 * Checks two SeamlessWorldLoadingHandler paths, each run from a thread other than the test's.
 * captureFrameIfNeeded stores a NativeImage of the target's width in the private static
 * lastCapturedImage and adds one to SeamlessCapture.stockCaptures. saveAndClearCapture, given a
 * SeamlessCapture marker, clears the field without raising the saved count.
 */
package bons.furious.fancymenu_capture_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import bons.furious.patch.fancymenu_capture_c49.SeamlessCapture;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import de.keksuccino.fancymenu.customization.global.SeamlessWorldLoadingHandler;
import java.lang.reflect.Field;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class SeamlessCaptureTest {
    /**
     * Runs work on a new thread and joins it, so its effects are visible to the assertions that
     * follow.
     */
    static void offTheRenderThread(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    @Test
    void offTheRenderThreadFancyMenuCapturesItselfAndASavedMarkerIsClearedUnsaved() throws Exception {
        RenderTarget target = new RenderTarget() {};
        target.width = 4;
        target.height = 2;
        Field last = SeamlessWorldLoadingHandler.class.getDeclaredField("lastCapturedImage");
        last.setAccessible(true);
        // A null owner addresses the static field; the capture starts with the field empty.
        last.set(null, null);
        long stock = SeamlessCapture.stockCaptures;
        offTheRenderThread(() -> SeamlessWorldLoadingHandler.captureFrameIfNeeded(target));
        assertEquals(4, ((NativeImage) last.get(null)).getWidth());
        assertEquals(stock + 1, SeamlessCapture.stockCaptures);

        last.set(null, SeamlessCapture.marker());
        int saved = SeamlessWorldLoadingHandler.saved;
        offTheRenderThread(() -> SeamlessWorldLoadingHandler.saveAndClearCapture(Path.of("capture.png")));
        assertNull(last.get(null));
        assertEquals(saved, SeamlessWorldLoadingHandler.saved);
    }
}
