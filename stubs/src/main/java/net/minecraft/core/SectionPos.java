// Stand-in for Minecraft's SectionPos: only the members this project calls or its mixins name.
package net.minecraft.core;

public class SectionPos {
    public static int blockToSectionCoord(int block) { return block >> 4; }
}
