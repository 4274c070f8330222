// Stand-in for the targeted mod's WaystonesCommon: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbxmodcompat.ftbchunks.waystones;

import dev.ftb.mods.ftbchunks.api.client.event.MapIconEvent;

public class WaystonesCommon {
    public static void mapWidgets(MapIconEvent event) {
        event.add("waystone");
    }
}
