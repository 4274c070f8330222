/*
 * Redirects the sampleAndLerp call in noise(DDDDD). When NoiseCompatibility.allowed is set and the
 * call targets this instance, a gradient table is built from this instance's permutation bytes p
 * and the Simplex gradients, cached per instance, and sampled by GradientTable. Otherwise the
 * invoker runs the original sampleAndLerp.
 */
package bons.furious.mixin.noise;

import bons.furious.patch.noise.GradientTable;
import bons.furious.patch.noise.NoiseCompatibility;

import net.minecraft.world.level.levelgen.synth.ImprovedNoise;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ImprovedNoise.class, remap = false, priority = 1500)
public abstract class ImprovedNoiseGradientMixin {

    @Shadow
    @Final
    private byte[] p;

    @Unique
    private volatile double[] bons$gradientTable;

    // replaces the trilinear step in noise(DDDDD) with a lookup in a lazily built gradient table;
    // when not allowed, or for another instance, the original sampleAndLerp runs
    @Redirect(method = "noise(DDDDD)D", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/levelgen/synth/ImprovedNoise;sampleAndLerp(IIIDDDD)D"), require = 0)
    private double bons$gradientSample(ImprovedNoise noise, int ix, int iy, int iz, double x, double y, double z, double fadeY) {
        // The redirect is handed the call's receiver, so only this instance's p and table are
        // used, and only when that receiver is this instance.
        if (NoiseCompatibility.allowed && noise == (Object)this) {
            double[] table = bons$gradientTable;

            // No lock is taken, so concurrent first calls may each build a table. The field is
            // volatile so that a finished table becomes visible to other threads.
            if (table == null) {
                table = GradientTable.build(p, SimplexGradientAccessor.bons$gradients());
                bons$gradientTable = table;
            }

            return GradientTable.sample(p, table, ix, iy, iz, x, y, z, fadeY);
        }

        return ((ImprovedNoiseInvoker)noise).bons$originalSample(ix, iy, iz, x, y, z, fadeY);
    }
}
