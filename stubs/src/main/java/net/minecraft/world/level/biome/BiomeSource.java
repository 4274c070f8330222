// Stand-in for Minecraft's BiomeSource: only the members this project calls or its mixins name.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) { return null; }
}
