// Stand-in for Minecraft's ChunkProgressListener: only the members this project calls or its mixins name.
package net.minecraft.server.level.progress;

public interface ChunkProgressListener {
}
