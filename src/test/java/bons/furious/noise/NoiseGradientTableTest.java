package bons.furious.noise;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.noise.NoiseCompatibility;
import java.util.Random;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;
import org.junit.jupiter.api.Test;

class NoiseGradientTableTest {
    private static ImprovedNoise seeded() {
        Random r = new Random(7);
        return new ImprovedNoise(new RandomSource() {
            @Override
            public int nextInt(int bound) { return r.nextInt(bound); }
        });
    }

    private static long[] sample(ImprovedNoise n) {
        long[] out = new long[64];
        for (int i = 0; i < out.length; i++) out[i] = Double.doubleToRawLongBits(n.noise(i * 0.37 - 9.1, i * 0.21 + 0.5, 3.3 - i * 0.53, 0.25, 0.1));
        return out;
    }

    private static Object table(ImprovedNoise n) throws ReflectiveOperationException {
        var f = ImprovedNoise.class.getDeclaredField("bons$gradientTable");
        f.setAccessible(true);
        return f.get(n);
    }

    @Test
    void aKnownSamplerUsesTheTableBitForBit() throws ReflectiveOperationException {
        ImprovedNoise fast = seeded();
        assertTrue(NoiseCompatibility.allowed, "the stand-in sampleAndLerp's fingerprint is listed");
        long[] got = sample(fast);
        assertNotNull(table(fast));
        // an unlisted fingerprint: the original sampling runs and no table is built
        NoiseCompatibility.allowed = false;
        try {
            ImprovedNoise plain = seeded();
            assertArrayEquals(sample(plain), got);
            assertNull(table(plain));
        } finally {
            NoiseCompatibility.allowed = true;
        }
    }
}
