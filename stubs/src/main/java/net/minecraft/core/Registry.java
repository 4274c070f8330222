// Stand-in for Minecraft's Registry: only the members this project calls or its mixins name.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * register casts to MappedRegistry, where the game casts to WritableRegistry.
 */
public interface Registry<T> extends Iterable<T> {
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    ResourceLocation getKey(T value);

    int getId(T value);

    T get(ResourceLocation location);

    boolean containsKey(ResourceLocation location);

    boolean containsKey(ResourceKey<T> key);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    Stream<Holder.Reference<T>> holders();

    Stream<T> stream();

    int size();
}
