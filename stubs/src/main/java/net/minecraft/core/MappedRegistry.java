// Stand-in for Minecraft's MappedRegistry: only the members this project calls or its mixins name.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * register replaces an entry under a repeated location, where the game throws, and getTag creates
 * an empty named set for an unknown tag, where the game returns an empty Optional.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new java.util.concurrent.ConcurrentHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(key, value);
        byLocation.put(key.location(), holder);
        return holder;
    }

    private List<T> values() { return byLocation.values().stream().map(Holder.Reference::value).toList(); }

    @Override
    public ResourceLocation getKey(T value) {
        for (Holder.Reference<T> h : byLocation.values()) if (h.value() == value) return h.key().location();
        return null;
    }

    @Override
    public int getId(T value) { return values().indexOf(value); }

    @Override
    public T get(ResourceLocation location) {
        Holder.Reference<T> h = byLocation.get(location);
        return h == null ? null : h.value();
    }

    @Override
    public boolean containsKey(ResourceLocation location) { return byLocation.containsKey(location); }

    @Override
    public boolean containsKey(ResourceKey<T> key) { return byLocation.containsKey(key.location()); }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return Optional.ofNullable(byLocation.get(key.location())); }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.of(tags.computeIfAbsent(tag, HolderSet.Named::new)); }

    @Override
    public Stream<Holder.Reference<T>> holders() { return byLocation.values().stream(); }

    @Override
    public Stream<T> stream() { return values().stream(); }

    @Override
    public int size() { return byLocation.size(); }

    @Override
    public Iterator<T> iterator() { return values().iterator(); }
}
