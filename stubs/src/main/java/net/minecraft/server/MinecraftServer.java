// Stand-in for Minecraft's MinecraftServer: only the members this project calls or its mixins name.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.ReentrantBlockableEventLoop;
import net.minecraft.world.level.storage.WorldData;

public abstract class MinecraftServer extends ReentrantBlockableEventLoop<TickTask> {
    private long nextTickTimeNanos;

    /**
     * Accessors here return null, zero or false, not the running server's registries, levels and
     * players.
     */
    public RegistryAccess registryAccess() { return null; }

    protected void createLevels(ChunkProgressListener listener) {}

    public ServerLevel overworld() { return null; }

    public PlayerList getPlayerList() { return null; }

    public WorldData getWorldData() { return null; }

    public int getSpawnRadius(ServerLevel level) { return 0; }

    public boolean isReady() { return false; }

    public ServerAdvancementManager getAdvancements() { return null; }
}
