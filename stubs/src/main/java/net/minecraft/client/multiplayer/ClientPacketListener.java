// Stand-in for Minecraft's ClientPacketListener: only the members this project calls or its mixins name.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    private ClientLevel level;

    public ClientLevel getLevel() {
        return level;
    }
}
