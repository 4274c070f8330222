// Stand-in for the targeted mod's OverlayRenderer: only the members this project calls or its mixins name.
package immersive_aircraft.client;

import immersive_aircraft.entity.VehicleEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class OverlayRenderer {
    public void renderAircraftHealth(Minecraft minecraft, GuiGraphics context, VehicleEntity vehicle, int barHeightOffset) {
    }
}
