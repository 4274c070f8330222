// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: only the members this project calls or its mixins name.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
}
