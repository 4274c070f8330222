// Stand-in for the targeted mod's MinimapProcessor: only the members this project calls or its mixins name.
package xaero.common.minimap;

import net.minecraft.client.Minecraft;

import xaero.common.minimap.write.MinimapWriter;
import xaero.hud.minimap.radar.RadarSession;

public class MinimapProcessor {
    private final RadarSession radarSession;
    private MinimapWriter minimapWriter;

    public MinimapProcessor(RadarSession radarSession) {
        this.radarSession = radarSession;
    }

    public MinimapWriter getMinimapWriter() {
        return minimapWriter;
    }

    public void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        radarSession.update(mc.level, mc.getCameraEntity(), mc.player);
    }
}
