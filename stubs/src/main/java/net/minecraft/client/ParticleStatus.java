// Stand-in for Minecraft's ParticleStatus: only the members this project calls or its mixins name.
package net.minecraft.client;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
