// Stand-in for Minecraft's ImprovedNoise: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class ImprovedNoise {
    private final byte[] p = new byte[256];

    /**
     * No xo, yo, zo offsets are drawn before the shuffle, so the same random gives a different
     * table from Minecraft, which also adds those offsets to each input in noise.
     */
    public ImprovedNoise(RandomSource random) {
        for (int i = 0; i < 256; i++) p[i] = (byte) i;
        for (int i = 0; i < 256; i++) {
            int j = i + random.nextInt(256 - i);
            byte t = p[i];
            p[i] = p[j];
            p[j] = t;
        }
    }

    public double noise(double x, double y, double z, double yScale, double yMax) {
        int ix = Mth.floor(x), iy = Mth.floor(y), iz = Mth.floor(z);
        double fx = x - ix, fy = y - iy, fz = z - iz;
        double fudge = 0.0;
        if (yScale != 0.0) fudge = Mth.floor((yMax >= 0.0 && yMax < fy ? yMax : fy) / yScale + 1.0E-7) * yScale;
        return sampleAndLerp(ix, iy, iz, fx, fy - fudge, fz, fy);
    }

    private int p(int i) {
        return p[i & 255] & 255;
    }

    private static double gradDot(int hash, double x, double y, double z) {
        int[] g = SimplexNoise.GRADIENT[hash & 15];
        return g[0] * x + g[1] * y + g[2] * z;
    }

    private double sampleAndLerp(int ix, int iy, int iz, double x, double y, double z, double fadeY) {
        int a = p(ix), b = p(ix + 1);
        int aa = p(a + iy), ab = p(a + iy + 1), ba = p(b + iy), bb = p(b + iy + 1);
        double n000 = gradDot(p(aa + iz), x, y, z);
        double n100 = gradDot(p(ba + iz), x - 1.0, y, z);
        double n010 = gradDot(p(ab + iz), x, y - 1.0, z);
        double n110 = gradDot(p(bb + iz), x - 1.0, y - 1.0, z);
        double n001 = gradDot(p(aa + iz + 1), x, y, z - 1.0);
        double n101 = gradDot(p(ba + iz + 1), x - 1.0, y, z - 1.0);
        double n011 = gradDot(p(ab + iz + 1), x, y - 1.0, z - 1.0);
        double n111 = gradDot(p(bb + iz + 1), x - 1.0, y - 1.0, z - 1.0);
        return Mth.lerp3(Mth.smoothstep(x), Mth.smoothstep(fadeY), Mth.smoothstep(z), n000, n100, n010, n110, n001, n101, n011, n111);
    }
}
