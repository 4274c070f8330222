package bons.furious.climate_sampler_reuse;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseRouter;
import org.junit.jupiter.api.Test;

class SamplerReuseTest {
    @Test
    void theSamplerIsKeptForTheSameRouterAndSpawnTarget() {
        var constant = new DensityFunctions.Constant(0.0);
        NoiseRouter router = new NoiseRouter(constant, constant);
        NoiseChunk chunk = new NoiseChunk(1, router, 0, 0);
        List<Climate.ParameterPoint> spawn = new ArrayList<>();
        Climate.Sampler first = chunk.cachedClimateSampler(router, spawn);
        assertSame(first, chunk.cachedClimateSampler(router, spawn));
        // another spawn-target list, equal but not the same, builds a new sampler
        assertNotSame(first, chunk.cachedClimateSampler(router, new ArrayList<>()));
    }
}
