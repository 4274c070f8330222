/*
 * Checks Integrated API's Beardifier density at the origin, with three rigid pieces of which one
 * lies hundreds of blocks away, with IapiBounds on and off. The density must be 3.0 either way.
 * The PLANNED and UNFILTERED counters show that a plan for the walk was made and then dropped in
 * favour of walking every piece.
 */
package bons.furious.integratedapi_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.integratedapi_c49.IapiBounds;
import com.craisinlord.integrated_api.world.terrainadaptation.CustomAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.TerrainAdaptationDirection;
import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedBeardifierRigid;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import net.minecraft.world.level.levelgen.Beardifier;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.junit.jupiter.api.Test;

class IapiBoundsTest {
    /**
     * A minimal function context that carries only a block position for compute.
     */
    record At(int blockX, int blockY, int blockZ) implements DensityFunction.FunctionContext {}

    /** Integrated API's density at the origin of a Beardifier with three rigid pieces, one of them far away. */
    private static double density() {
        var adaptation = new CustomAdaptation(4, TerrainAdaptationDirection.DOWN);
        // The third box spans 500 to 504 on x and z, far from the origin, so it sits in the list
        // only to test how distant pieces are handled during the walk.
        var rigids = new ObjectArrayList<>(List.of(new EnhancedBeardifierRigid(new BoundingBox(0, 0, 0, 4, 4, 4), adaptation),
                new EnhancedBeardifierRigid(new BoundingBox(-3, 0, -3, 1, 2, 1), adaptation),
                new EnhancedBeardifierRigid(new BoundingBox(500, 0, 500, 504, 4, 504), adaptation)));
        return new Beardifier(rigids.listIterator(), new ObjectArrayList<>().listIterator()).compute(new At(0, 0, 0));
    }

    @Test
    void theFullWalkIsKeptWhileTheEmptyBeardifierMarkerIsAbsent() {
        // Both counters are global, so they are read before the call and checked as differences.
        long planned = IapiBounds.PLANNED.get(), unfiltered = IapiBounds.UNFILTERED.get();
        assertEquals(3.0, density());
        // the plan was made and stood down, as the census of the marker is not armed
        assertEquals(planned + 1, IapiBounds.PLANNED.get());
        assertEquals(unfiltered + 1, IapiBounds.UNFILTERED.get());
        IapiBounds.enabled = false;
        try {
            assertEquals(3.0, density());
            // With IapiBounds off no plan is made, so PLANNED stays at the value reached by the
            // first call.
            assertEquals(planned + 1, IapiBounds.PLANNED.get());
        } finally {
            IapiBounds.enabled = true;
        }
    }
}
