// Stand-in for Minecraft's RegistryAccess: only the members this project calls or its mixins name.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) { return null; }
}
