// Stand-in for Minecraft's LeavesBlock: only the members this project calls or its mixins name.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
}
