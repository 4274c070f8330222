// Stand-in for Minecraft's CubeVoxelShape: only the members this project calls or its mixins name.
package net.minecraft.world.phys.shapes;

public class CubeVoxelShape extends VoxelShape {
}
