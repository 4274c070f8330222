// Stand-in for Minecraft's Particle: only the members this project calls or its mixins name.
package net.minecraft.client.particle;

public abstract class Particle {
}
