// Stand-in for Minecraft's LevelChunkSection: only the members this project calls or its mixins name.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
    public boolean hasOnlyAir() { return true; }
}
