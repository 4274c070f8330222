// Stand-in for Minecraft's ChunkLevel: only the members this project calls or its mixins name.
package net.minecraft.server.level;

public class ChunkLevel {
    public static boolean isBlockTicking(int level) { return level <= 32; }
}
