// Stand-in for Minecraft's CollisionGetter: only the members this project calls or its mixins name.
package net.minecraft.world.level;

public interface CollisionGetter extends BlockGetter {
    default BlockGetter getChunkForCollisions(int chunkX, int chunkZ) { return null; }
}
