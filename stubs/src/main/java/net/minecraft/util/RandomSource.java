// Stand-in for Minecraft's RandomSource: only the members this project calls or its mixins name.
package net.minecraft.util;

public interface RandomSource {
    default void setSeed(long seed) {
    }

    default int nextInt() { return 0; }

    default int nextInt(int bound) { return 0; }

    default float nextFloat() { return 0.0F; }

    default double nextDouble() { return 0.0D; }
}
