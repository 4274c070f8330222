// Stand-in for Minecraft's Blocks: only the members this project calls or its mixins name.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block();
    public static final Block SHORT_GRASS = new Block();
    public static final Block FERN = new Block();
    public static final Block TALL_GRASS = new DoublePlantBlock();
    public static final Block LARGE_FERN = new DoublePlantBlock();
    public static final Block MOVING_PISTON = new Block();
}
