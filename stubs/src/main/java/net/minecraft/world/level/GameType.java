// Stand-in for Minecraft's GameType: only the members this project calls or its mixins name.
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
