package bons.furious.flat_cache_columns;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import org.junit.jupiter.api.Test;

class FlatCacheColumnsTest {
    static final class Counting extends NormalNoise {
        int calls;

        @Override
        public double getValue(double x, double y, double z) {
            calls++;
            return x + 2 * z;
        }
    }

    record At(int blockX, int blockY, int blockZ) implements DensityFunction.FunctionContext {}

    /** Evaluations of a flat cache's noise for 300 queries of one column outside the chunk's grid. */
    private static int evaluations(double yScale) throws ReflectiveOperationException {
        Counting noise = new Counting();
        DensityFunction flat = new DensityFunctions.Marker(DensityFunctions.Marker.Type.FlatCache, new DensityFunctions.Noise(noise, 1.0, yScale));
        NoiseChunk chunk = new NoiseChunk(4, new NoiseRouter(new DensityFunctions.Constant(0.0), flat), 0, 0);
        var field = NoiseChunk.class.getDeclaredField("router");
        field.setAccessible(true);
        DensityFunction cache = ((NoiseRouter) field.get(chunk)).finalDensity();
        for (int y = 0; y < 300; y++) assertEquals(500.0, cache.compute(new At(100, y, 200)));
        return noise.calls;
    }

    @Test
    void aColumnOutsideTheGridIsRemembered() throws ReflectiveOperationException {
        // one evaluation, the first 256 served values compared with a fresh one, then served from the table
        assertEquals(257, evaluations(0.0));
        // a function that reads y keeps the original code
        assertEquals(300, evaluations(1.0));
    }
}
