// Stand-in for Minecraft's HolderGetter: only the members this project calls or its mixins name.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    default Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return Optional.empty(); }
}
