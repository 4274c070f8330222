// Stand-in for Minecraft's NoiseChunk: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen;

import java.util.List;
import net.minecraft.world.level.biome.Climate;

public class NoiseChunk implements DensityFunction.ContextProvider, DensityFunction.FunctionContext {
    final int cellCountXZ;
    private final int firstNoiseX;
    private final int firstNoiseZ;
    final NoiseRouter router;

    public NoiseChunk(int cellCountXZ, NoiseRouter router, int firstNoiseX, int firstNoiseZ) {
        this.cellCountXZ = cellCountXZ;
        this.firstNoiseX = firstNoiseX;
        this.firstNoiseZ = firstNoiseZ;
        this.router = router.mapAll(this::wrap);
    }

    private DensityFunction wrap(DensityFunction function) {
        if (function instanceof DensityFunctions.Marker marker && marker.type() == DensityFunctions.Marker.Type.FlatCache) {
            return new FlatCache(marker.wrapped(), true);
        }
        return function;
    }

    public Climate.Sampler cachedClimateSampler(NoiseRouter router, List<Climate.ParameterPoint> spawnTarget) {
        return new Climate.Sampler();
    }

    @Override
    public DensityFunction.FunctionContext forIndex(int index) { return this; }

    /**
     * Always 0, like blockY and blockZ, unlike Minecraft's real sample position.
     */
    @Override
    public int blockX() { return 0; }

    @Override
    public int blockY() { return 0; }

    @Override
    public int blockZ() { return 0; }

    class FlatCache implements DensityFunctions.MarkerOrMarked {
        final DensityFunction noiseFiller;
        final double[][] values;

        /**
         * The fill flag is ignored and values stay all 0.0, so compute gives 0.0 inside the grid;
         * Minecraft fills each cell from noiseFiller when fill is true.
         */
        FlatCache(DensityFunction noiseFiller, boolean fill) {
            this.noiseFiller = noiseFiller;
            this.values = new double[cellCountXZ + 1][cellCountXZ + 1];
        }

        @Override
        public double compute(DensityFunction.FunctionContext context) {
            int x = (context.blockX() >> 2) - firstNoiseX;
            int z = (context.blockZ() >> 2) - firstNoiseZ;
            return x >= 0 && z >= 0 && x < values.length && z < values.length ? values[x][z] : noiseFiller.compute(context);
        }

        @Override
        public DensityFunctions.Marker.Type type() { return DensityFunctions.Marker.Type.FlatCache; }

        @Override
        public DensityFunction wrapped() { return noiseFiller; }
    }
}
