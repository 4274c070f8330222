// Stand-in for the targeted mod's ExpandedMapData: only the members this project calls or its mixins name.
package net.mehvahdjukaar.moonlight.api.map;

import java.util.Map;

public interface ExpandedMapData {
    Map<String, Object> ml$getCustomMarkers();
}
