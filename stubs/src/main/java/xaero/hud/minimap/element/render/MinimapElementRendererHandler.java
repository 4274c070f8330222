// Stand-in for the targeted mod's MinimapElementRendererHandler: only the members this project calls or its mixins name.
package xaero.hud.minimap.element.render;

import net.minecraft.client.gui.GuiGraphics;

import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

public class MinimapElementRendererHandler {
    public <E, C> int renderForRenderer(MinimapElementRenderer<E, C> renderer, GuiGraphics guiGraphics, int elementIndex, MultiTextureRenderTypeRendererProvider renderers, int indexLimit, MinimapElementRenderInfo renderInfo) {
        return elementIndex;
    }
}
