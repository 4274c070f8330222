// Stand-in for Minecraft's Holder: only the members this project calls or its mixins name.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Reference.value() returns null when unbound, where the game throws IllegalStateException, and
 * Reference tags stay an empty set here, so is(TagKey) is always false.
 */
public interface Holder<T> {
    default T value() { return null; }

    default boolean isBound() { return false; }

    default boolean is(ResourceLocation location) { return false; }

    default boolean is(TagKey<T> tag) { return false; }

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private Set<TagKey<T>> tags = Set.of();

        protected Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public T value() { return value; }

        @Override
        public boolean isBound() { return value != null; }

        @Override
        public boolean is(ResourceLocation location) { return key.location().equals(location); }

        @Override
        public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
    }

    class Direct<T> implements Holder<T> {
        private final T value;

        public Direct(T value) { this.value = value; }

        @Override
        public T value() { return value; }

        @Override
        public boolean isBound() { return true; }

        @Override
        public boolean is(ResourceLocation location) { return false; }

        @Override
        public boolean is(TagKey<T> tag) { return false; }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    }
}
