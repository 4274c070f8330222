// Stand-in for Minecraft's Phantom: only the members this project calls or its mixins name.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;

public class Phantom extends Mob implements Enemy {
}
