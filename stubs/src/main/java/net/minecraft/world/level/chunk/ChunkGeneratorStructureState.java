// Stand-in for Minecraft's ChunkGeneratorStructureState: only the members this project calls or its mixins name.
package net.minecraft.world.level.chunk;

public class ChunkGeneratorStructureState {
}
