// Stand-in for the targeted mod's SeamlessWorldLoadingHandler: only the members this project calls or its mixins name.
package de.keksuccino.fancymenu.customization.global;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import java.nio.file.Path;
import net.minecraft.client.Screenshot;

public class SeamlessWorldLoadingHandler {
    private static NativeImage lastCapturedImage;
    /** Images saved, so tests can see what was written. */
    public static int saved;

    public static void captureFrameIfNeeded(RenderTarget target) {
        if (lastCapturedImage != null) return;
        lastCapturedImage = Screenshot.takeScreenshot(target);
    }

    public static void saveAndClearCapture(Path file) {
        if (lastCapturedImage != null) saved++;
        clearLastCapturedImage();
    }

    public static void clearLastCapturedImage() {
        lastCapturedImage = null;
    }
}
