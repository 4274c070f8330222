// Stand-in for Minecraft's ClientGamePacketListener: only the members this project calls or its mixins name.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
