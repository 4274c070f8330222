/*
 * Checks that an entity marked through the AapPurgeTarget hook loses its beneficial effects once
 * its effect tick runs, while an identical unmarked entity keeps every effect; each victim keeps
 * its effects in a plain list so the outcome can be compared in order.
 */
package bons.furious.adamsarsplus_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.adamsarsplus_coo49.AapPurgeTarget;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class PurgeTailTest {
    static final class Effect extends MobEffect {
        Effect(boolean beneficial) { super(beneficial); }
    }

    static class Victim extends LivingEntity {
        final List<MobEffectInstance> effects = new ArrayList<>();

        Victim(MobEffectInstance... effects) { this.effects.addAll(List.of(effects)); }

        @Override
        public Collection<MobEffectInstance> getActiveEffects() { return effects; }

        /**
         * Removal matches holders by identity, so only instances built on that exact holder are
         * dropped.
         */
        @Override
        public boolean removeEffect(Holder<MobEffect> effect) { return effects.removeIf(i -> i.getEffect() == effect); }

        void tick() { tickEffects(); }
    }

    @Test
    void markedEntityLosesItsBeneficialEffectsAfterTheEffectLoop() {
        MobEffectInstance speed = new MobEffectInstance(new Holder.Direct<>(new Effect(true)));
        MobEffectInstance poison = new MobEffectInstance(new Holder.Direct<>(new Effect(false)));
        // Both victims share the same instances; the unmarked one shows ticking alone removes
        // nothing.
        Victim marked = new Victim(speed, poison), unmarked = new Victim(speed, poison);
        ((AapPurgeTarget) marked).bons$adamsarsplusMarkPurge();
        marked.tick();
        unmarked.tick();
        // Only the harmful effect survives the purge.
        assertEquals(List.of(poison), marked.effects);
        assertEquals(List.of(speed, poison), unmarked.effects);
    }
}
