// Stand-in for Minecraft's ClientPacketListener: only the members this project calls or its mixins name.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ClientboundLoginPacket;

public class ClientPacketListener {
    private ClientLevel level;

    public ClientLevel getLevel() {
        return level;
    }

    public void handleLogin(ClientboundLoginPacket packet) {
    }
}
