// Stand-in for Minecraft's StructurePoolElement: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen.structure.pools;

public abstract class StructurePoolElement {
    public int getGroundLevelDelta() { return 1; }
}
