// Stand-in for the targeted mod's OverlayRenderer: only the members this project calls or its mixins name.
package immersive_aircraft.client;

import immersive_aircraft.entity.VehicleEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class OverlayRenderer {
    private static final ResourceLocation ICONS = ResourceLocation.fromNamespaceAndPath("immersive_aircraft", "textures/gui/icons.png");

    // One heart per tenth of the bar, each its own blit.
    public void renderAircraftHealth(Minecraft minecraft, GuiGraphics context, VehicleEntity vehicle, int barHeightOffset) {
        for (int i = 0; i < 10; i++) {
            context.blit(ICONS, 8 * i, barHeightOffset, 0.0F, 0.0F, 9, 9, 256, 256);
        }
    }
}
