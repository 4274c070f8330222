// Stand-in for the targeted mod's SmallCarvedTopNoBeardAdaptation: only the members this project calls or its mixins name.
package com.craisinlord.integrated_api.world.terrainadaptation;

public class SmallCarvedTopNoBeardAdaptation extends EnhancedTerrainAdaptation {
    public SmallCarvedTopNoBeardAdaptation(int kernelSize, TerrainAdaptationDirection direction) {
        super(kernelSize, direction);
    }
}
