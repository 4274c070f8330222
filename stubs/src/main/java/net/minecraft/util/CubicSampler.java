// Stand-in for Minecraft's CubicSampler: only the members this project calls or its mixins name.
package net.minecraft.util;

import net.minecraft.world.phys.Vec3;

public class CubicSampler {
    @FunctionalInterface
    public interface Vec3Fetcher {
        Vec3 fetch(int x, int y, int z);
    }
}
