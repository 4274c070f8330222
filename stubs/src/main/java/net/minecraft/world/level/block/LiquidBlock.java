// Stand-in for Minecraft's LiquidBlock: only the members this project calls or its mixins name.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
}
