// Stand-in for Minecraft's SinglePoolElement: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen.structure.pools;

public class SinglePoolElement extends StructurePoolElement {
}
