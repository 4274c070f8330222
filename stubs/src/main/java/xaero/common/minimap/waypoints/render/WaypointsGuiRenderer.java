// Stand-in for the targeted mod's WaypointsGuiRenderer: only the members this project calls or its mixins name.
package xaero.common.minimap.waypoints.render;

import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderer;

public class WaypointsGuiRenderer extends MinimapElementRenderer<Object, Object> {
    public WaypointsGuiRenderer(MinimapElementRenderProvider<Object, Object> provider) {
        super(provider);
    }
}
