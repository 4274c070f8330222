// Stand-in for the targeted mod's ModParticles: only the members this project calls or its mixins name.
package com.hollingsworth.arsnouveau.client.registry;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;

public class ModParticles {
    private static final ParticleType<?> GLOW = new ParticleType<>(false) {};

    public static Supplier<ParticleType<?>> GLOW_TYPE = () -> GLOW;
}
