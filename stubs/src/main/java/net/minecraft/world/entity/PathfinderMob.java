// Stand-in for Minecraft's PathfinderMob: only the members this project calls or its mixins name.
package net.minecraft.world.entity;

public abstract class PathfinderMob extends Mob {
}
