// Stand-in for Minecraft's DataComponentMap: only the members this project calls or its mixins name.
package net.minecraft.core.component;

public interface DataComponentMap {
    <T> T get(DataComponentType<? extends T> type);

    default boolean has(DataComponentType<?> type) { return get(type) != null; }
}
