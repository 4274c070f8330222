// Stand-in for Minecraft's SliceShape: only the members this project calls or its mixins name.
package net.minecraft.world.phys.shapes;

public class SliceShape extends VoxelShape {
}
