package bons.furious.patch.supplementaries_lean;

/**
 * A per-block slot holding the remembered map tint lookup.
 */
public interface MapTintSlot {
    Object bons$mapTintMemo();

    void bons$setMapTintMemo(Object memo);
}
