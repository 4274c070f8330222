// Stand-in for TerraBlender's PixelTransformer: the delegate an Area answers from.
package terrablender.worldgen.noise;

public interface PixelTransformer {
    int apply(int x, int z);
}
