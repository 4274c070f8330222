// Stand-in for the targeted mod's MinimapElementRenderProvider: only the members this project calls or its mixins name.
package xaero.hud.minimap.element.render;

public abstract class MinimapElementRenderProvider<E, C> {
    public void begin(MinimapElementRenderLocation location, C context) {
    }

    public boolean hasNext(MinimapElementRenderLocation location, C context) {
        return false;
    }

    public void end(MinimapElementRenderLocation location, C context) {
    }
}
