// Stand-in for the targeted mod's PlayerTrackerMinimapElementRenderer: only the members this project calls or its mixins name.
package xaero.hud.minimap.player.tracker;

import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderer;

public class PlayerTrackerMinimapElementRenderer extends MinimapElementRenderer<Object, Object> {
    public PlayerTrackerMinimapElementRenderer(MinimapElementRenderProvider<Object, Object> provider) {
        super(provider);
    }
}
