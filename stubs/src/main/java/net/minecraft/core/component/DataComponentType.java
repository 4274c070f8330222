// Stand-in for Minecraft's DataComponentType: only the members this project calls or its mixins name.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
