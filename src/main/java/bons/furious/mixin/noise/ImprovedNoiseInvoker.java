package bons.furious.mixin.noise;

import net.minecraft.world.level.levelgen.synth.ImprovedNoise;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * This applies to ImprovedNoise so any instance can be cast to this interface, as the gradient
 * fallback does.
 */
@Mixin(value = ImprovedNoise.class, remap = false)
public interface ImprovedNoiseInvoker {

    // calls sampleAndLerp directly, so the fallback of the gradient redirect cannot recurse into
    // itself
    @Invoker("sampleAndLerp")
    double bons$originalSample(int ix, int iy, int iz, double x, double y, double z, double fadeY);
}
