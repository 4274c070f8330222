// Stand-in for the targeted mod's MinimapElementRendererHandler: only the members this project calls or its mixins name.
package xaero.hud.minimap.element.render;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

public class MinimapElementRendererHandler {
    private final List<MinimapElementRenderer<?, ?>> renderers;

    public MinimapElementRendererHandler(List<MinimapElementRenderer<?, ?>> renderers) {
        this.renderers = renderers;
    }

    public void render(GuiGraphics guiGraphics, Vec3 renderPos, float partialTicks, RenderTarget framebuffer, double scale, ResourceKey<Level> dimension) {
        int elementIndex = 0;
        for (MinimapElementRenderer<?, ?> renderer : renderers) {
            elementIndex = renderForRenderer(renderer, guiGraphics, elementIndex, null, Integer.MAX_VALUE, null);
        }
    }

    public <E, C> int renderForRenderer(MinimapElementRenderer<E, C> renderer, GuiGraphics guiGraphics, int elementIndex, MultiTextureRenderTypeRendererProvider renderers, int indexLimit, MinimapElementRenderInfo renderInfo) {
        MinimapElementRenderProvider<E, C> provider = renderer.getProvider();
        C context = null;
        provider.begin(null, context);
        while (elementIndex < indexLimit && provider.hasNext(null, context)) {
            elementIndex++;
        }
        provider.end(null, context);
        return elementIndex;
    }
}
