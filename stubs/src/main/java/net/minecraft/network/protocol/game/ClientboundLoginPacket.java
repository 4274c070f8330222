// Stand-in for Minecraft's ClientboundLoginPacket: only the members this project calls or its mixins name.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundLoginPacket() implements Packet<ClientGamePacketListener> {
}
