/*
 * Reads the private states list of RenderType.CompositeState, which gives the render state shards
 * making up a composite render type.
 */
package bons.furious.mixin.oculus_passes;

import com.google.common.collect.ImmutableList;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RenderType.CompositeState.class, remap = false)
public interface CompositeStateShardsAccessor {
    @Accessor(value = "states", remap = false)
    ImmutableList<RenderStateShard> bons$shards();
}
