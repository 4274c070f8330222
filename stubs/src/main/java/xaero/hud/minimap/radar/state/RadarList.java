// Stand-in for the targeted mod's RadarList: only the members this project calls or its mixins name.
package xaero.hud.minimap.radar.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class RadarList {
    private final List<Entity> entities = new ArrayList<>();

    public void clearEntities() {
        entities.clear();
    }
}
