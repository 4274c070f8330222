// Stand-in for Minecraft's LevelLightEngine: only the members this project calls or its mixins name.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
