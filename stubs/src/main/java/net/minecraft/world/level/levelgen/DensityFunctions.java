// Stand-in for Minecraft's DensityFunctions: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class DensityFunctions {
    private DensityFunctions() {}

    public interface MarkerOrMarked extends DensityFunction {
        Marker.Type type();

        DensityFunction wrapped();

        @Override
        default double compute(FunctionContext context) { return wrapped().compute(context); }

        @Override
        default void fillArray(double[] values, ContextProvider provider) { wrapped().fillArray(values, provider); }

        @Override
        default double minValue() { return wrapped().minValue(); }

        @Override
        default double maxValue() { return wrapped().maxValue(); }

        /**
         * Only this marker reaches the visitor; Minecraft rebuilds it around
         * wrapped().mapAll(visitor) first.
         */
        @Override
        default DensityFunction mapAll(Visitor visitor) { return visitor.apply(this); }
    }

    public record Marker(Type type, DensityFunction wrapped) implements MarkerOrMarked {
        public enum Type { FlatCache }
    }

    public record Constant(double value) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) { return value; }

        @Override
        public void fillArray(double[] values, ContextProvider provider) { Arrays.fill(values, value); }

        @Override
        public DensityFunction mapAll(Visitor visitor) { return visitor.apply(this); }

        @Override
        public double minValue() { return value; }

        @Override
        public double maxValue() { return value; }
    }

    public record Noise(NormalNoise noise, double xzScale, double yScale) implements DensityFunction {
        @Override
        public double compute(FunctionContext c) { return noise.getValue(c.blockX() * xzScale, c.blockY() * yScale, c.blockZ() * xzScale); }

        @Override
        public void fillArray(double[] values, ContextProvider provider) {
            for (int i = 0; i < values.length; i++) values[i] = compute(provider.forIndex(i));
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) { return visitor.apply(this); }

        @Override
        public double minValue() { return -noise.maxValue(); }

        @Override
        public double maxValue() { return noise.maxValue(); }
    }

    public record Ap2(Type type, DensityFunction argument1, DensityFunction argument2, double minValue, double maxValue) implements DensityFunction {
        public enum Type { ADD }

        /**
         * Always adds, whatever type holds; Minecraft's Ap2 also multiplies or takes the min or
         * max by type.
         */
        @Override
        public double compute(FunctionContext context) { return argument1.compute(context) + argument2.compute(context); }

        @Override
        public void fillArray(double[] values, ContextProvider provider) {
            argument1.fillArray(values, provider);
            double[] second = new double[values.length];
            argument2.fillArray(second, provider);
            for (int i = 0; i < values.length; i++) values[i] += second[i];
        }

        /**
         * Neither argument is visited, unlike Minecraft, which maps both arguments before applying
         * the visitor.
         */
        @Override
        public DensityFunction mapAll(Visitor visitor) { return visitor.apply(this); }
    }

    public record MulOrAdd(Type specificType, DensityFunction input, double minValue, double maxValue, double argument) implements DensityFunction {
        public enum Type { MUL }

        /**
         * Always multiplies, ignoring specificType; Minecraft adds argument when the type is ADD.
         */
        @Override
        public double compute(FunctionContext context) { return input.compute(context) * argument; }

        @Override
        public void fillArray(double[] values, ContextProvider provider) {
            input.fillArray(values, provider);
            for (int i = 0; i < values.length; i++) values[i] *= argument;
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) { return visitor.apply(this); }
    }
}
