// Stand-in for the targeted mod's RadarRenderer: only the members this project calls or its mixins name.
package xaero.common.minimap.render.radar.element;

import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderer;

public class RadarRenderer extends MinimapElementRenderer<Object, Object> {
    public RadarRenderer(MinimapElementRenderProvider<Object, Object> provider) {
        super(provider);
    }
}
