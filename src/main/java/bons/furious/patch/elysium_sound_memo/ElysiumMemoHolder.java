package bons.furious.patch.elysium_sound_memo;

/**
 * A slot on a block state that holds its remembered Elysium sound
 * transformer lookup.
 */
public interface ElysiumMemoHolder {
    /**
     * Null until the first search stores a memo; typed Object so the slot needs no memo type.
     */
    Object bons$elyMemo();

    /**
     * Overwrites whatever memo the slot held before.
     */
    void bons$setElyMemo(Object value);
}
