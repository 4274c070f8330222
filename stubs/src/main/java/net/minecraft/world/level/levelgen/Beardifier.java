// Stand-in for Minecraft's Beardifier: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen;

import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedBeardifierData;
import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedBeardifierHelper;
import it.unimi.dsi.fastutil.objects.ObjectListIterator;

public class Beardifier implements EnhancedBeardifierData {
    private ObjectListIterator<?> enhancedRigidIterator;
    private ObjectListIterator<?> enhancedJunctionIterator;

    public Beardifier(ObjectListIterator<?> enhancedRigidIterator, ObjectListIterator<?> enhancedJunctionIterator) {
        this.enhancedRigidIterator = enhancedRigidIterator;
        this.enhancedJunctionIterator = enhancedJunctionIterator;
    }

    /**
     * Starts from a density of 0 and passes it only to the helper; Minecraft's Beardifier sums
     * contributions from nearby structure pieces and jigsaw junctions.
     */
    public double compute(DensityFunction.FunctionContext context) {
        return intapi_calculateDensity(context, 0.0);
    }

    private double intapi_calculateDensity(DensityFunction.FunctionContext context, double density) {
        return EnhancedBeardifierHelper.computeDensity(context, density, this);
    }

    @Override
    public ObjectListIterator<?> getEnhancedRigidIterator() { return enhancedRigidIterator; }

    @Override
    public void setEnhancedRigidIterator(ObjectListIterator<?> iterator) { enhancedRigidIterator = iterator; }

    @Override
    public ObjectListIterator<?> getEnhancedJunctionIterator() { return enhancedJunctionIterator; }

    @Override
    public void setEnhancedJunctionIterator(ObjectListIterator<?> iterator) { enhancedJunctionIterator = iterator; }
}
