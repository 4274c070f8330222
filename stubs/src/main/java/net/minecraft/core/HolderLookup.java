// Stand-in for Minecraft's HolderLookup: only the members this project calls or its mixins name.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
    }
}
