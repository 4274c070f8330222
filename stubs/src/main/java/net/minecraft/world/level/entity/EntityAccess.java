// Stand-in for Minecraft's EntityAccess: only the members this project calls or its mixins name.
package net.minecraft.world.level.entity;

public interface EntityAccess {
    int getId();
}
