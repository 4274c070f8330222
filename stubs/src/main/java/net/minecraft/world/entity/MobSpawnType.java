// Stand-in for Minecraft's MobSpawnType: only the members this project calls or its mixins name.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL
}
