// Stand-in for Minecraft's Monster: only the members this project calls or its mixins name.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.PathfinderMob;

public abstract class Monster extends PathfinderMob implements Enemy {
}
