// Stand-in for Minecraft's NbtAccounter: only the members this project calls or its mixins name.
package net.minecraft.nbt;

public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
