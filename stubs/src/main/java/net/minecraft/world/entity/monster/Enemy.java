// Stand-in for Minecraft's Enemy: only the members this project calls or its mixins name.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
