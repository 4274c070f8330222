// Stand-in for Minecraft's Climate: only the members this project calls or its mixins name.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import java.util.List;

public class Climate {
    public record Sampler() {
    }

    public record ParameterPoint() {
    }

    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        public ParameterList(List<Pair<ParameterPoint, T>> values) { this.values = values; }

        public List<Pair<ParameterPoint, T>> values() { return values; }
    }
}
