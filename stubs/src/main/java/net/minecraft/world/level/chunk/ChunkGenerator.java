// Stand-in for Minecraft's ChunkGenerator: only the members this project calls or its mixins name.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.BiomeSource;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    public BiomeSource getBiomeSource() { return biomeSource; }
}
