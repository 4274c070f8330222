// Stand-in for Minecraft's ChunkMap: only the members this project calls or its mixins name.
package net.minecraft.server.level;

public class ChunkMap {
    private final DistanceManager distanceManager = new DistanceManager();

    protected DistanceManager getDistanceManager() { return distanceManager; }

    protected boolean promoteChunkMap() { return false; }

    public ChunkHolder getVisibleChunkIfPresent(long chunk) { return null; }
}
