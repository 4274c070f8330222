// Stand-in for Minecraft's Mth: only the members this project calls or its mixins name.
package net.minecraft.util;

public class Mth {
    public static int floor(double value) { return (int) Math.floor(value); }

    public static double nextDouble(RandomSource random, double min, double max) {
        return min >= max ? min : min + random.nextDouble() * (max - min);
    }

    public static double smoothstep(double t) {
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    public static double lerp(double t, double a, double b) { return a + t * (b - a); }

    public static double lerp3(double tx, double ty, double tz,
                               double v000, double v100, double v010, double v110,
                               double v001, double v101, double v011, double v111) {
        double y0 = lerp(ty, lerp(tx, v000, v100), lerp(tx, v010, v110));
        double y1 = lerp(ty, lerp(tx, v001, v101), lerp(tx, v011, v111));
        return lerp(tz, y0, y1);
    }
}
