// Stand-in for the targeted mod's TerrainAdaptationDirection: only the members this project calls or its mixins name.
package com.craisinlord.integrated_api.world.terrainadaptation;

public enum TerrainAdaptationDirection {
    UP,
    DOWN
}
