// Stand-in for Minecraft's EntityLookup: only the members this project calls or its mixins name.
package net.minecraft.world.level.entity;

public class EntityLookup<T> {
}
