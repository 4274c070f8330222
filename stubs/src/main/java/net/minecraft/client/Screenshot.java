// Stand-in for Minecraft's Screenshot: only the members this project calls or its mixins name.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public class Screenshot {
    public static NativeImage takeScreenshot(RenderTarget target) {
        return new NativeImage(target.width, target.height, false);
    }
}
