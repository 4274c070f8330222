// Stand-in for Minecraft's PlayerList: only the members this project calls or its mixins name.
package net.minecraft.server.players;

public class PlayerList {
    public int getPlayerCount() { return 0; }
}
