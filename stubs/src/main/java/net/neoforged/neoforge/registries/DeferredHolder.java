// Stand-in for NeoForge's DeferredHolder: only the members this project calls or its mixins name.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<T>, Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @Override
    public T get() {
        return value();
    }

    @Override
    public T value() {
        // Nothing in this stub ever sets value, so this always throws; NeoForge first tries to
        // bind the value from its registry.
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return value;
    }

    @Override
    public boolean isBound() {
        return value != null;
    }

    @Override
    public boolean is(ResourceLocation location) {
        return key.location().equals(location);
    }

    @Override
    public boolean is(TagKey<T> tag) {
        // Always false here; NeoForge checks the bound holder's tags.
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Optional<ResourceKey<T>> unwrapKey() {
        return Optional.of((ResourceKey<T>) (ResourceKey<?>) key);
    }
}
