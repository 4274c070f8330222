// Stand-in for Minecraft's Projectile: only the members this project calls or its mixins name.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class Projectile extends Entity {
    public Entity getOwner() { return null; }
}
