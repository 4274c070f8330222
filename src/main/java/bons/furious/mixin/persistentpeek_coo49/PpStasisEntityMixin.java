/*
 * Adds to Entity its own stasis byte, apart from the chicken byte, plus a direct accessor for
 * persistentData, both reached through StasisPeekDuck.
 */
package bons.furious.mixin.persistentpeek_coo49;

import bons.furious.patch.persistentpeek_coo49.StasisPeekDuck;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Hosts the stasis duck on {@code Entity}: exposes the entity's
 * {@code persistentData} and a per-entity class byte.
 */
@Mixin(value = Entity.class, remap = false)
public abstract class PpStasisEntityMixin implements StasisPeekDuck {

    /**
     * Matched by name and type against Entity's private field; a mismatch stops the mixin from
     * applying.
     */
    @Shadow(remap = false)
    private CompoundTag persistentData;

    /**
     * Holds its own value, so setting it never changes the chicken byte on the same entity.
     */
    @Unique
    private byte bons$persistentpeekCoo49StasisClassState;

    @Override
    public CompoundTag bons$persistentpeekCoo49StasisData() {
        // The same tag object the entity holds, so changes through it stay on the entity.
        return persistentData;
    }

    @Override
    public byte bons$persistentpeekCoo49StasisClass() {
        return bons$persistentpeekCoo49StasisClassState;
    }

    @Override
    public void bons$persistentpeekCoo49StasisSetClass(byte clazz) {
        // Takes any byte unchecked; a reader sees the last value written.
        bons$persistentpeekCoo49StasisClassState = clazz;
    }
}
