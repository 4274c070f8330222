// Stand-in for the targeted mod's MapRegionData: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.client.map;

public class MapRegionData {
}
