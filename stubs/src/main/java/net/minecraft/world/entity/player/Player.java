// Stand-in for Minecraft's Player: only the members this project calls or its mixins name.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    public boolean isCreative() { return false; }

    public boolean isLocalPlayer() { return false; }
}
