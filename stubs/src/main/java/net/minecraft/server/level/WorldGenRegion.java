// Stand-in for Minecraft's WorldGenRegion: only the members this project calls or its mixins name.
package net.minecraft.server.level;

import net.minecraft.world.level.LevelAccessor;

public class WorldGenRegion implements LevelAccessor {
}
