// Stand-in for the targeted mod's ModSettings: only the members this project calls or its mixins name.
package xaero.common.settings;

import xaero.common.minimap.waypoints.WaypointWorld;

public class ModSettings {
    public void saveWaypoints(WaypointWorld world) {
    }
}
