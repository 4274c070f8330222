// Stand-in for the targeted mod's CustomAdaptation: only the members this project calls or its mixins name.
package com.craisinlord.integrated_api.world.terrainadaptation;

public class CustomAdaptation extends EnhancedTerrainAdaptation {
    public CustomAdaptation(int kernelSize, TerrainAdaptationDirection direction) {
        super(kernelSize, direction);
    }
}
