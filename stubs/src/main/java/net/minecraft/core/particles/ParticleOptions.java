// Stand-in for Minecraft's ParticleOptions: only the members this project calls or its mixins name.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
