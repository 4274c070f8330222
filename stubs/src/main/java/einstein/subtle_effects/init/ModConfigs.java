// Stand-in for the targeted mod's ModConfigs: only the members this project calls or its mixins name.
package einstein.subtle_effects.init;

public class ModConfigs {
    public static final Blocks BLOCKS = new Blocks();

    public static class Blocks {
        public final Steam steam = new Steam();
    }

    public static class Steam {
        public final Value<Boolean> steamingWater = new Value<>(true);
        public final Value<Boolean> boilingWater = new Value<>(true);
    }

    public static class Value<T> {
        private T value;

        public Value(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }
}
