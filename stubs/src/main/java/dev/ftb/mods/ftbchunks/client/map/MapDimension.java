// Stand-in for the targeted mod's MapDimension: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.client.map;

import java.util.List;

public class MapDimension {
    private final List<MapRegion> regions;

    public MapDimension(List<MapRegion> regions) {
        this.regions = regions;
    }

    public List<MapRegion> getRegions() {
        return regions;
    }
}
