// Stand-in for the targeted mod's GlowParticleData: only the members this project calls or its mixins name.
package com.hollingsworth.arsnouveau.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public class GlowParticleData implements ParticleOptions {
    public static ParticleOptions createData(ParticleColor color) {
        return new GlowParticleData();
    }
}
