// Stand-in for Minecraft's LivingEntity: only the members this project calls or its mixins name.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity extends Entity {
    private boolean effectsDirty;
    private final java.util.Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new java.util.HashMap<>();

    protected void tickEffects() {
        for (MobEffectInstance effect : getActiveEffects()) {
        }
        if (effectsDirty) {
            effectsDirty = false;
        }
    }

    /**
     * Always empty here, and hasEffect always false, even after addEffect fills the map; Minecraft
     * returns and checks the stored effects.
     */
    public Collection<MobEffectInstance> getActiveEffects() { return List.of(); }

    public boolean hasEffect(Holder<MobEffect> effect) { return false; }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    public boolean addEffect(MobEffectInstance effect) {
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) { return false; }

    public Iterable<ItemStack> getArmorSlots() { return List.of(); }

    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }

    public ItemStack getOffhandItem() { return ItemStack.EMPTY; }

    public boolean isAutoSpinAttack() { return false; }

    public boolean isFallFlying() { return false; }
}
