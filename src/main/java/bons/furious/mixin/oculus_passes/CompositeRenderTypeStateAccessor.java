/*
 * Invoker that calls the state() method of RenderType's nested CompositeRenderType to obtain its
 * CompositeState.
 */
package bons.furious.mixin.oculus_passes;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Targeted by name because CompositeRenderType is RenderType's nested class rather than one
 * referenced directly here.
 */
@Mixin(targets = "net.minecraft.client.renderer.RenderType$CompositeRenderType", remap = false)
public interface CompositeRenderTypeStateAccessor {
    @Invoker(value = "state", remap = false)
    RenderType.CompositeState bons$state();
}
