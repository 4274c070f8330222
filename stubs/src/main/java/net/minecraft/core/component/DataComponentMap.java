// Stand-in for Minecraft's DataComponentMap: only the members this project calls or its mixins name.
package net.minecraft.core.component;

public interface DataComponentMap {
    DataComponentMap EMPTY = new DataComponentMap() {
        @Override
        public <T> T get(DataComponentType<? extends T> type) { return null; }
    };

    <T> T get(DataComponentType<? extends T> type);

    default boolean has(DataComponentType<?> type) { return get(type) != null; }
}
