/*
 * Reads the private writeDepth flag of a WriteMaskStateShard, which tells whether that shard lets
 * rendering write depth.
 */
package bons.furious.mixin.oculus_passes;

import net.minecraft.client.renderer.RenderStateShard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RenderStateShard.WriteMaskStateShard.class, remap = false)
public interface WriteMaskDepthAccessor {
    @Accessor(value = "writeDepth", remap = false) boolean bons$writeDepth();
}
