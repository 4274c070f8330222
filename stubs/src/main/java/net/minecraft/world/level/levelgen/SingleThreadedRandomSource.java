// Stand-in for Minecraft's SingleThreadedRandomSource: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class SingleThreadedRandomSource implements RandomSource {
    private long seed;

    public SingleThreadedRandomSource(long seed) { this.seed = seed; }

    public void setSeed(long seed) { this.seed = seed; }
}
