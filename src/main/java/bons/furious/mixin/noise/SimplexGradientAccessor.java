/*
 * Exposes SimplexNoise's static GRADIENT array as bons$gradients. Once the mixin applies, the
 * throwing body is replaced with a read of that field.
 */
package bons.furious.mixin.noise;

import net.minecraft.world.level.levelgen.synth.SimplexNoise;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = SimplexNoise.class, remap = false)
public interface SimplexGradientAccessor {

    @Accessor("GRADIENT")
    static int[][] bons$gradients() { throw new AssertionError(); }
}
