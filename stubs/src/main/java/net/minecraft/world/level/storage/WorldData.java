// Stand-in for Minecraft's WorldData: only the members this project calls or its mixins name.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameType;

public interface WorldData {
    default GameType getGameType() { return null; }
}
