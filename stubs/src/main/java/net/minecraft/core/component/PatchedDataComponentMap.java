// Stand-in for Minecraft's PatchedDataComponentMap: only the members this project calls or its mixins name.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;

public final class PatchedDataComponentMap implements DataComponentMap {
    private final Map<DataComponentType<?>, Object> values = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) values.get(type); }
}
