// Stand-in for Minecraft's MobEffectInstance: only the members this project calls or its mixins name.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect) { this.effect = effect; }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    public Holder<MobEffect> getEffect() { return effect; }
}
