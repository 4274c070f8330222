/*
 * Wraps each renderForRenderer call inside the minimap handler's render. When the renderer is the
 * radar one, RadarPacing is signalled first. The original call is then made with the same
 * arguments, and its int result is returned unchanged.
 */
package bons.furious.mixin.xaerominimap_c49;

import bons.furious.patch.xaerominimap_c49.RadarPacing;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderer;
import xaero.hud.minimap.element.render.MinimapElementRendererHandler;

/**
 * Tells {@link RadarPacing} when the minimap draws its radar, just before the radar renderer's
 * element walk, so a radar tick held back while it was hidden is rebuilt first.
 */
@Mixin(value = MinimapElementRendererHandler.class, remap = false)
public abstract class MmRadarDrawMixin {
    /**
     * require = 1 with allow = 1 makes applying fail unless exactly one call site matches, so a
     * changed render method shows up at load time.
     */
    @WrapOperation(method = "render(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/phys/Vec3;FLcom/mojang/blaze3d/pipeline/RenderTarget;DLnet/minecraft/resources/ResourceKey;)V", at = @At(value = "INVOKE", target = "Lxaero/hud/minimap/element/render/MinimapElementRendererHandler;renderForRenderer(Lxaero/hud/minimap/element/render/MinimapElementRenderer;Lnet/minecraft/client/gui/GuiGraphics;ILxaero/common/graphics/renderer/multitexture/MultiTextureRenderTypeRendererProvider;ILxaero/hud/minimap/element/render/MinimapElementRenderInfo;)I"), require = 1, allow = 1)
    private int bons$xaerominimapC49RadarDraw(
            final MinimapElementRendererHandler handler,
            final MinimapElementRenderer<?, ?> renderer,
            final GuiGraphics guiGraphics, final int elementIndex,
            final MultiTextureRenderTypeRendererProvider renderers,
            final int indexLimit, final MinimapElementRenderInfo renderInfo,
            final Operation<Integer> original
    ) {
        // The radar renderer is matched by its class name as a string, so no radar class is
        // referenced here. A subclass under another name does not match, and a null renderer sends
        // no signal.
        if (renderer != null && renderer.getClass().getName().equals("xaero.common.minimap.render.radar.element.RadarRenderer"))
            RadarPacing.drawing();
        // The call runs after drawing(), keeping the order the class comment describes, and every
        // renderer, radar or not, still gets its walk.
        return original.call(handler, renderer, guiGraphics, elementIndex, renderers, indexLimit, renderInfo);
    }
}
