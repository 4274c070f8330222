/*
 * Adds one int field to every EntityType and exposes it through CharmTypeMemo's getter and setter,
 * so an EntityType cast to CharmTypeMemo can hold a memoised charm answer.
 */
package bons.furious.mixin.reliquary_charm;

import bons.furious.patch.reliquary_charm.CharmTypeMemo;

import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Attaches the memoised Reliquary-charm decision to EntityType instances.
 */
@Mixin(value = EntityType.class, remap = false)
public abstract class EntityTypeCharmMemoMixin implements CharmTypeMemo {

    /**
     * As a plain int field it starts at 0 on every type.
     */
    @Unique private int bons$charmMemoValue;

    @Override
    public int bons$charmMemo() {
        return bons$charmMemoValue;
    }

    @Override
    public void bons$charmMemo(int memo) {
        bons$charmMemoValue = memo;
    }
}
