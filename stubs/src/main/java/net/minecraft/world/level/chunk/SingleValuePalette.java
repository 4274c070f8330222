// Stand-in for Minecraft's SingleValuePalette: only the members this project calls or its mixins name.
package net.minecraft.world.level.chunk;

public class SingleValuePalette<T> implements Palette<T> {
    private T value;

    public SingleValuePalette(T value) { this.value = value; }

    @Override
    public T valueFor(int id) { return id == 0 ? value : null; }
}
