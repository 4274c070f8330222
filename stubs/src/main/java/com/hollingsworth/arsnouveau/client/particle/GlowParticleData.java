// Stand-in for the targeted mod's GlowParticleData: only the members this project calls or its mixins name.
package com.hollingsworth.arsnouveau.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public class GlowParticleData implements ParticleOptions {
    private final ParticleColor color;

    public GlowParticleData(ParticleColor color) {
        this.color = color;
    }

    public static ParticleOptions createData(ParticleColor color) {
        return new GlowParticleData(color);
    }
}
