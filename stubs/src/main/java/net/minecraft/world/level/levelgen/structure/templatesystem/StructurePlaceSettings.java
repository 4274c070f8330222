// Stand-in for Minecraft's StructurePlaceSettings: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
