// Stand-in for Minecraft's BiomeManager: only the members this project calls or its mixins name.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
