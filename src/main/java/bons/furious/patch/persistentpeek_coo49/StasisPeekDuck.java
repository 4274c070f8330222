package bons.furious.patch.persistentpeek_coo49;

import net.minecraft.nbt.CompoundTag;

/**
 * Entity field accessors used by {@link StasisPeek}.
 */
public interface StasisPeekDuck {
    /**
     * May return null; stasis passes that on unchanged.
     */
    CompoundTag bons$persistentpeekCoo49StasisData();
    byte bons$persistentpeekCoo49StasisClass();
    void bons$persistentpeekCoo49StasisSetClass(byte value);
}
