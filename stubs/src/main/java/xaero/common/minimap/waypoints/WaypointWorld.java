// Stand-in for the targeted mod's WaypointWorld: only the members this project calls or its mixins name.
package xaero.common.minimap.waypoints;

public class WaypointWorld {
}
