// Stand-in for Minecraft's DelegatingOps: only the members this project calls or its mixins name.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

public abstract class DelegatingOps<T> implements DynamicOps<T> {
    protected final DynamicOps<T> delegate;

    protected DelegatingOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T empty() { return delegate.empty(); }
}
