// Stand-in for Minecraft's RenderShape: only the members this project calls or its mixins name.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
