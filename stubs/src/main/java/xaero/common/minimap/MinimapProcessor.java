// Stand-in for the targeted mod's MinimapProcessor: only the members this project calls or its mixins name.
package xaero.common.minimap;

import xaero.common.minimap.write.MinimapWriter;

public class MinimapProcessor {
    private MinimapWriter minimapWriter;

    public MinimapWriter getMinimapWriter() {
        return minimapWriter;
    }

    public void onClientTick() {
    }
}
