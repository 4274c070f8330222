// Stand-in for Minecraft's AbstractClientPlayer: only the members this project calls or its mixins name.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private PlayerInfo playerInfo;

    protected PlayerInfo getPlayerInfo() {
        return playerInfo;
    }
}
