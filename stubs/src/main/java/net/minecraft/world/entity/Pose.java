// Stand-in for Minecraft's Pose: only the members this project calls or its mixins name.
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
