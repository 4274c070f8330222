// Stand-in for Minecraft's Biome: only the members this project calls or its mixins name.
package net.minecraft.world.level.biome;

public final class Biome {
}
