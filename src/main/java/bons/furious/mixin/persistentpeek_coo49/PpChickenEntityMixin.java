/*
 * Adds to every Entity a byte field and an accessor for its persistentData tag through
 * PpChickenDuck, so code that casts an Entity to that interface can read the tag and read or write
 * the byte.
 */
package bons.furious.mixin.persistentpeek_coo49;

import bons.furious.patch.persistentpeek_coo49.PpChickenDuck;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Hosts the chicken duck on {@code Entity}: exposes the entity's
 * {@code persistentData} and a per-entity class byte.
 */
@Mixin(value = Entity.class, remap = false)
public abstract class PpChickenEntityMixin implements PpChickenDuck {

    /**
     * Bound by name and type to Entity's own private field; if Entity has no such field, the mixin
     * fails to apply.
     */
    @Shadow(remap = false)
    private CompoundTag persistentData;

    /**
     * Starts at 0 on each new entity, and in this file only the setter below changes it.
     */
    @Unique
    private byte bons$persistentpeekCoo49ChickenClassState;

    @Override
    public CompoundTag bons$persistentpeekCoo49ChickenData() {
        // Hands back the field's reference, not a copy, so edits to the tag land on the entity.
        return persistentData;
    }

    @Override
    public byte bons$persistentpeekCoo49ChickenClass() {
        return bons$persistentpeekCoo49ChickenClassState;
    }

    @Override
    public void bons$persistentpeekCoo49ChickenSetClass(byte clazz) {
        // Stores any value as given, with no range check.
        bons$persistentpeekCoo49ChickenClassState = clazz;
    }
}
