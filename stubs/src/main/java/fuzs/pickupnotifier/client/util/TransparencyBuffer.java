// Stand-in for the targeted mod's TransparencyBuffer: only the members this project calls or its mixins name.
package fuzs.pickupnotifier.client.util;

import net.minecraft.client.gui.GuiGraphics;

public class TransparencyBuffer {
    public static void prepareExtraFramebuffer() {
    }

    public static void drawExtraFramebuffer(GuiGraphics guiGraphics) {
    }
}
