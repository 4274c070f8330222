// Stand-in for the targeted mod's XaeronCompatibility: only the members this project calls or its mixins name.
package fr.shoqapik.w2w2;

import net.minecraft.core.BlockPos;

import xaero.common.minimap.waypoints.WaypointWorld;
import xaero.common.settings.ModSettings;

public class XaeronCompatibility {
    // Where the real class reaches Xaero's minimap session, these two stand.
    public static ModSettings settings;
    public static WaypointWorld world;

    public static void addWaypoint(BlockPos pos, String name) {
        settings.saveWaypoints(world);
    }
}
