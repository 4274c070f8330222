// Stand-in for Minecraft's NormalNoise: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen.synth;

public class NormalNoise {
    public double getValue(double x, double y, double z) { return 0.0; }

    public double maxValue() { return 0.0; }
}
