// Stand-in for the targeted mod's NoneAdaptation: only the members this project calls or its mixins name.
package com.craisinlord.integrated_api.world.terrainadaptation;

public class NoneAdaptation extends EnhancedTerrainAdaptation {
    public NoneAdaptation() {
        super(0, TerrainAdaptationDirection.DOWN);
    }
}
