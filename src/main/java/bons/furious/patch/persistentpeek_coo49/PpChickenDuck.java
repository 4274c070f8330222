package bons.furious.patch.persistentpeek_coo49;

import net.minecraft.nbt.CompoundTag;

/**
 * Entity field accessors used by {@link PpChickenPeek}.
 */
public interface PpChickenDuck {
    /**
     * May return null; swell passes that on unchanged.
     */
    CompoundTag bons$persistentpeekCoo49ChickenData();
    byte bons$persistentpeekCoo49ChickenClass();
    void bons$persistentpeekCoo49ChickenSetClass(byte value);
}
