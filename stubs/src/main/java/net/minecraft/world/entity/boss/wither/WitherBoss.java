// Stand-in for Minecraft's WitherBoss: only the members this project calls or its mixins name.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.monster.Monster;

public class WitherBoss extends Monster {
}
