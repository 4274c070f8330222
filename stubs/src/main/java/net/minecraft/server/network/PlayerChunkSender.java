// Stand-in for Minecraft's PlayerChunkSender: only the members this project calls or its mixins name.
package net.minecraft.server.network;

public class PlayerChunkSender {
}
