// Stand-in for the targeted mod's EnhancedBeardifierHelper: only the members this project calls or its mixins name.
package com.craisinlord.integrated_api.world.terrainadaptation.beardifier;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;
import net.minecraft.world.level.levelgen.DensityFunction;

public final class EnhancedBeardifierHelper {
    private EnhancedBeardifierHelper() {}

    public static double computeDensity(DensityFunction.FunctionContext context, double density, EnhancedBeardifierData data) {
        for (ObjectListIterator<?> terms : new ObjectListIterator<?>[] {data.getEnhancedRigidIterator(), data.getEnhancedJunctionIterator()}) {
            while (terms.hasNext()) {
                terms.next();
                density += 1.0;
            }
            terms.back(Integer.MAX_VALUE);
        }
        return density;
    }
}
