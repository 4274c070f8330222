/*
 * Skips minimap element work per renderer. Each renderForRenderer call made by the handler's
 * render goes through EmptyElementSkip.render, along with a map held on this handler. Inside
 * renderForRenderer, the provider's begin, hasNext and end calls each ask EmptyElementSkip.leftOut
 * first. A left-out provider gets no begin or end call, and its hasNext answers false without
 * reaching it. The map is the only state kept on the handler, while MmElementTickMixin ticks
 * EmptyElementSkip once per client tick.
 */
package bons.furious.mixin.xaerominimap_c49;

import bons.furious.patch.xaerominimap_c49.EmptyElementSkip;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.IdentityHashMap;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderer;
import xaero.hud.minimap.element.render.MinimapElementRendererHandler;

/**
 * Per-element-renderer early-out. Each renderer dispatch goes through {@link EmptyElementSkip},
 * and the provider's {@code begin}, {@code hasNext} and {@code end} calls are skipped for any
 * provider it reports as left out.
 */
@Mixin(value = MinimapElementRendererHandler.class, remap = false)
public abstract class MmElementSkipMixin {
    /**
     * Map handed to EmptyElementSkip.render on every dispatch. It is keyed by identity rather than
     * equals, so two renderers that compare equal still get separate entries. It stays null until
     * the first render call on this handler.
     */
    @Unique private IdentityHashMap<Object, long[]> bons$xaerominimapC49Seen;

    /**
     * Replaces the single renderForRenderer call inside render. With require and allow both at 1,
     * the mixin fails to apply unless exactly one such call is found. The returned int stands in
     * for renderForRenderer's result.
     */
    @WrapOperation(method = "render(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/phys/Vec3;FLcom/mojang/blaze3d/pipeline/RenderTarget;DLnet/minecraft/resources/ResourceKey;)V", at = @At(value = "INVOKE", target = "Lxaero/hud/minimap/element/render/MinimapElementRendererHandler;renderForRenderer(Lxaero/hud/minimap/element/render/MinimapElementRenderer;Lnet/minecraft/client/gui/GuiGraphics;ILxaero/common/graphics/renderer/multitexture/MultiTextureRenderTypeRendererProvider;ILxaero/hud/minimap/element/render/MinimapElementRenderInfo;)I"), require = 1, allow = 1)
    private int bons$xaerominimapC49ElementRender(
            final MinimapElementRendererHandler handler,
            final MinimapElementRenderer<?, ?> renderer,
            final GuiGraphics guiGraphics, final int elementIndex,
            final MultiTextureRenderTypeRendererProvider renderers,
            final int indexLimit, final MinimapElementRenderInfo renderInfo,
            final Operation<Integer> original
    ) {
        var seen = this.bons$xaerominimapC49Seen;
        // Created on the first dispatch and kept in the field, so later frames reuse the same map
        // and whatever EmptyElementSkip stored in it.
        if (seen == null)
            this.bons$xaerominimapC49Seen = seen = new IdentityHashMap<>();
        // The renderer and element index appear twice: first as inputs EmptyElementSkip uses with
        // the map, then among the trailing arguments. Those trailing arguments are the receiver
        // followed by renderForRenderer's own parameters, in the order original.call expects.
        return EmptyElementSkip.render(seen, renderer, elementIndex, original,
                handler, renderer, guiGraphics, elementIndex, renderers, indexLimit, renderInfo);
    }

    @WrapOperation(method = "renderForRenderer(Lxaero/hud/minimap/element/render/MinimapElementRenderer;Lnet/minecraft/client/gui/GuiGraphics;ILxaero/common/graphics/renderer/multitexture/MultiTextureRenderTypeRendererProvider;ILxaero/hud/minimap/element/render/MinimapElementRenderInfo;)I", at = @At(value = "INVOKE", target = "Lxaero/hud/minimap/element/render/MinimapElementRenderProvider;begin(Lxaero/hud/minimap/element/render/MinimapElementRenderLocation;Ljava/lang/Object;)V"), require = 1, allow = 1)
    private void bons$xaerominimapC49ElementBegin(
            final MinimapElementRenderProvider<?, ?> provider,
            final MinimapElementRenderLocation location, final Object context,
            final Operation<Void> original
    ) {
        // leftOut is asked again at each of begin, hasNext and end, not once per dispatch.
        if (!EmptyElementSkip.leftOut(provider))
            original.call(provider, location, context);
    }

    @WrapOperation(method = "renderForRenderer(Lxaero/hud/minimap/element/render/MinimapElementRenderer;Lnet/minecraft/client/gui/GuiGraphics;ILxaero/common/graphics/renderer/multitexture/MultiTextureRenderTypeRendererProvider;ILxaero/hud/minimap/element/render/MinimapElementRenderInfo;)I", at = @At(value = "INVOKE", target = "Lxaero/hud/minimap/element/render/MinimapElementRenderProvider;hasNext(Lxaero/hud/minimap/element/render/MinimapElementRenderLocation;Ljava/lang/Object;)Z"), require = 1, allow = 1)
    private boolean bons$xaerominimapC49ElementHasNext(
            final MinimapElementRenderProvider<?, ?> provider,
            final MinimapElementRenderLocation location, final Object context,
            final Operation<Boolean> original
    ) {
        // Short-circuits: for a left-out provider, false is returned and the provider's own
        // hasNext never runs.
        return !EmptyElementSkip.leftOut(provider) && original.call(provider, location, context);
    }

    @WrapOperation(method = "renderForRenderer(Lxaero/hud/minimap/element/render/MinimapElementRenderer;Lnet/minecraft/client/gui/GuiGraphics;ILxaero/common/graphics/renderer/multitexture/MultiTextureRenderTypeRendererProvider;ILxaero/hud/minimap/element/render/MinimapElementRenderInfo;)I", at = @At(value = "INVOKE", target = "Lxaero/hud/minimap/element/render/MinimapElementRenderProvider;end(Lxaero/hud/minimap/element/render/MinimapElementRenderLocation;Ljava/lang/Object;)V"), require = 1, allow = 1)
    private void bons$xaerominimapC49ElementEnd(
            final MinimapElementRenderProvider<?, ?> provider,
            final MinimapElementRenderLocation location, final Object context,
            final Operation<Void> original
    ) {
        // Same gate as begin, so a provider left out at both points receives neither begin nor
        // end.
        if (!EmptyElementSkip.leftOut(provider))
            original.call(provider, location, context);
    }
}
