// Stand-in for the targeted mod's SeamlessWorldLoadingHandler: only the members this project calls or its mixins name.
package de.keksuccino.fancymenu.customization.global;

import com.mojang.blaze3d.platform.NativeImage;

public class SeamlessWorldLoadingHandler {
    private static NativeImage lastCapturedImage;

    public static void clearLastCapturedImage() {
        lastCapturedImage = null;
    }
}
