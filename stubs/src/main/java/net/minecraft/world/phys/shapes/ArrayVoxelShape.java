// Stand-in for Minecraft's ArrayVoxelShape: only the members this project calls or its mixins name.
package net.minecraft.world.phys.shapes;

public class ArrayVoxelShape extends VoxelShape {
}
