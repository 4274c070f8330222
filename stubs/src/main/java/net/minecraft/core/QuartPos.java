// Stand-in for Minecraft's QuartPos: only the members this project calls or its mixins name.
package net.minecraft.core;

public final class QuartPos {
    public static int fromBlock(int block) { return block >> 2; }
}
