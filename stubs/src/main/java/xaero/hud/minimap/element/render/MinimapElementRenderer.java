// Stand-in for the targeted mod's MinimapElementRenderer: only the members this project calls or its mixins name.
package xaero.hud.minimap.element.render;

public abstract class MinimapElementRenderer<E, C> {
    protected final MinimapElementRenderProvider<E, C> provider;

    protected MinimapElementRenderer(MinimapElementRenderProvider<E, C> provider) {
        this.provider = provider;
    }

    public MinimapElementRenderProvider<E, C> getProvider() {
        return provider;
    }
}
