// Stand-in for Minecraft's CropBlock: only the members this project calls or its mixins name.
package net.minecraft.world.level.block;

public class CropBlock extends Block {
}
