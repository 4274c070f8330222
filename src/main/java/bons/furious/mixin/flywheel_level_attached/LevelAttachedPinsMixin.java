package bons.furious.mixin.flywheel_level_attached;

import bons.furious.patch.flywheel_level_attached.AttachedPins;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Adds a per-{@link Level} slot holding the pins managed by {@link AttachedPins}, so the data
 * lives and dies with the level.
 */
@Mixin(value = Level.class, remap = false)
public abstract class LevelAttachedPinsMixin implements AttachedPins.Holder {

    /**
     * Null until first set. Volatile, so an array set on one thread is seen by readers on other
     * threads.
     */
    @Unique private volatile Object[] bons$pins;

    @Override
    public Object[] bons$attachedPins() {
        return this.bons$pins;
    }

    @Override
    public void bons$setAttachedPins(final Object[] pins) {
        // Replaces the whole array reference.
        this.bons$pins = pins;
    }
}
