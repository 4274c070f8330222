// Stand-in for the targeted mod's Area: only the members this project calls or its mixins name.
package terrablender.worldgen.noise;

public class Area {
    private final PixelTransformer transformer;

    public Area(PixelTransformer transformer) {
        this.transformer = transformer;
    }

    public int get(int x, int z) {
        return transformer.apply(x, z);
    }
}
