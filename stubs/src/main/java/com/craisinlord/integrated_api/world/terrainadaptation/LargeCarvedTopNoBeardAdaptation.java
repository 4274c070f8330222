// Stand-in for the targeted mod's LargeCarvedTopNoBeardAdaptation: only the members this project calls or its mixins name.
package com.craisinlord.integrated_api.world.terrainadaptation;

public class LargeCarvedTopNoBeardAdaptation extends EnhancedTerrainAdaptation {
    public LargeCarvedTopNoBeardAdaptation(int kernelSize, TerrainAdaptationDirection direction) {
        super(kernelSize, direction);
    }
}
