// Stand-in for Minecraft's NoiseRouter: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen;

public record NoiseRouter(DensityFunction continents, DensityFunction finalDensity) {
    public NoiseRouter mapAll(DensityFunction.Visitor visitor) {
        return new NoiseRouter(continents.mapAll(visitor), finalDensity.mapAll(visitor));
    }
}
