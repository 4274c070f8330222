// Stand-in for Minecraft's MobEffectInstance: only the members this project calls or its mixins name.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;

    public MobEffectInstance(Holder<MobEffect> effect) { this.effect = effect; }

    public Holder<MobEffect> getEffect() { return effect; }
}
