// Stand-in for Minecraft's ServerPlayer: only the members this project calls or its mixins name.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public MinecraftServer server;
}
