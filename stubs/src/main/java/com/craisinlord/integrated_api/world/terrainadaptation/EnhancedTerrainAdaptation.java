// Stand-in for the targeted mod's EnhancedTerrainAdaptation: only the members this project calls or its mixins name.
package com.craisinlord.integrated_api.world.terrainadaptation;

public abstract class EnhancedTerrainAdaptation {
    private final int kernelSize;
    private final TerrainAdaptationDirection direction;

    protected EnhancedTerrainAdaptation(int kernelSize, TerrainAdaptationDirection direction) {
        this.kernelSize = kernelSize;
        this.direction = direction;
    }

    public int getKernelSize() {
        return kernelSize;
    }

    public TerrainAdaptationDirection direction() {
        return direction;
    }
}
