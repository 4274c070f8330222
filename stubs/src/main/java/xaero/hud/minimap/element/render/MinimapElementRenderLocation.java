// Stand-in for the targeted mod's MinimapElementRenderLocation: only the members this project calls or its mixins name.
package xaero.hud.minimap.element.render;

public class MinimapElementRenderLocation {
}
