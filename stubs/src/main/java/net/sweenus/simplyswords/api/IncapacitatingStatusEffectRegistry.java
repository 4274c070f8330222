// Stand-in for the targeted mod's IncapacitatingStatusEffectRegistry: only the members this project calls or its mixins name.
package net.sweenus.simplyswords.api;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class IncapacitatingStatusEffectRegistry {
    private static final Set<ResourceLocation> EFFECTS = new HashSet<>();

    public static synchronized void register(ResourceLocation effectId) {
        EFFECTS.add(effectId);
    }

    public static synchronized boolean isIncapacitated(LivingEntity entity) {
        return false;
    }
}
