// Stand-in for Minecraft's RandomState: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    public Climate.Sampler sampler() { return null; }
}
