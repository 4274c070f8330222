// Stand-in for Minecraft's ChunkHolder: only the members this project calls or its mixins name.
package net.minecraft.server.level;

public class ChunkHolder {
}
