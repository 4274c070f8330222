// Stand-in for the targeted mod's RadarState: only the members this project calls or its mixins name.
package xaero.hud.minimap.radar.state;

import java.util.ArrayList;
import java.util.List;

public class RadarState {
    private final List<RadarList> radarLists = new ArrayList<>();

    public Iterable<RadarList> getRadarLists() {
        return radarLists;
    }
}
