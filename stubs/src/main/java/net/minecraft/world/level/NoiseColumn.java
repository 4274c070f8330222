// Stand-in for Minecraft's NoiseColumn: only the members this project calls or its mixins name.
package net.minecraft.world.level;

public class NoiseColumn {
}
