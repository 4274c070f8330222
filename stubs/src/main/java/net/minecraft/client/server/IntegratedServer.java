// Stand-in for Minecraft's IntegratedServer: only the members this project calls or its mixins name.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
}
