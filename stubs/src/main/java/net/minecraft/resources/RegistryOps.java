// Stand-in for Minecraft's RegistryOps: only the members this project calls or its mixins name.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.core.HolderOwner;
import net.minecraft.core.Registry;

public class RegistryOps<T> extends DelegatingOps<T> {
    private RegistryOps(DynamicOps<T> delegate) {
        super(delegate);
    }

    public <E> Optional<HolderOwner<E>> owner(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return Optional.empty();
    }
}
