// Stand-in for the targeted mod's RadarSession: only the members this project calls or its mixins name.
package xaero.hud.minimap.radar;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import xaero.hud.minimap.radar.state.RadarState;

public class RadarSession {
    private final RadarState state = new RadarState();

    public RadarState getState() {
        return state;
    }

    public void update(ClientLevel world, Entity renderEntity, Player player) {
    }
}
