// Stand-in for NeoForge's ChunkWatchEvent: only the members this project calls or its mixins name.
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.Event;

public abstract class ChunkWatchEvent extends Event {
    private final ServerPlayer player;
    private final ChunkPos pos;

    /**
     * No ServerLevel is taken, unlike NeoForge, whose event also exposes the level.
     */
    protected ChunkWatchEvent(ServerPlayer player, ChunkPos pos) {
        this.player = player;
        this.pos = pos;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public static class UnWatch extends ChunkWatchEvent {
        public UnWatch(ServerPlayer player, ChunkPos pos) {
            super(player, pos);
        }
    }
}
