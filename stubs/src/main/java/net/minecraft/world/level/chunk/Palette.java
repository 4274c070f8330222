// Stand-in for Minecraft's Palette: only the members this project calls or its mixins name.
package net.minecraft.world.level.chunk;

public interface Palette<T> {
    T valueFor(int id);
}
