/*
 * Checks that a sum of 3 and a noise multiplied by zero leaves the noise unevaluated when filled
 * through a NoiseChunk, yet evaluates it once per cell through any other context provider.
 * termEvaluations builds that tree over a counting noise, asserts that all eight cells equal 3 in
 * both cases, and returns the count.
 */
package bons.furious.vanilla_zero_term;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import org.junit.jupiter.api.Test;

class ZeroTermTest {
    static final class Counting extends NormalNoise {
        int calls;

        @Override
        public double getValue(double x, double y, double z) {
            // Counts every sample so the test can tell whether the zeroed term ran at all; the
            // fixed 0.5 times 0 is 0, which keeps each cell at 3.
            calls++;
            return 0.5;
        }

        @Override
        public double maxValue() { return 1.0; }
    }

    /** Fills 3 + term * 0 over eight cells and returns how often the term was evaluated. */
    private static int termEvaluations(DensityFunction.ContextProvider cells) {
        Counting term = new Counting();
        var zero = new DensityFunctions.MulOrAdd(DensityFunctions.MulOrAdd.Type.MUL, new DensityFunctions.Noise(term, 1.0, 1.0), 0.0, 0.0, 0.0);
        var add = new DensityFunctions.Ap2(DensityFunctions.Ap2.Type.ADD, new DensityFunctions.Constant(3.0), zero, 3.0, 3.0);
        double[] out = new double[8];
        add.fillArray(out, cells);
        assertArrayEquals(new double[] {3, 3, 3, 3, 3, 3, 3, 3}, out);
        return term.calls;
    }

    @Test
    void theZeroTermIsSkippedInANoiseChunk() {
        var constant = new DensityFunctions.Constant(0.0);
        NoiseChunk chunk = new NoiseChunk(1, new NoiseRouter(constant, constant), 0, 0);
        // Zero here, against eight (one sample per cell) for the method-reference provider below.
        assertEquals(0, termEvaluations(chunk));
        // another context provider keeps the original fill
        assertEquals(8, termEvaluations(chunk::forIndex));
    }
}
