// Stand-in for Minecraft's HolderOwner: only the members this project calls or its mixins name.
package net.minecraft.core;

public interface HolderOwner<T> {
}
