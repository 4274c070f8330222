/*
 * Gives every LivingEntity its own int tick value, read and written only through the AapAuraClock
 * getter and setter after casting the entity to that interface.
 */
package bons.furious.mixin.adamsarsplus_coo49;

import bons.furious.patch.adamsarsplus_coo49.AapAuraClock;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = LivingEntity.class, remap = false)
public abstract class AapAuraClockMixin implements AapAuraClock {

    /**
     * Starts at 0 for each new entity until the setter is first called.
     */
    @Unique
    private int bons$adamsarsplusAuraNextSearch;

    @Override
    public int bons$adamsarsplusAuraNext() {
        return this.bons$adamsarsplusAuraNextSearch;
    }

    @Override
    public void bons$adamsarsplusSetAuraNext(int tick) {
        this.bons$adamsarsplusAuraNextSearch = tick;
    }
}
