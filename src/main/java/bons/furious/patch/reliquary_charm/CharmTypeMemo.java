package bons.furious.patch.reliquary_charm;

/** Grafted interface on {@link EntityType} - the memoised "holds no charm" bit, stamped
 * with a generation so a reload of the charm config is picked up. */
public interface CharmTypeMemo {

    /**
     * 0 means not computed yet; otherwise the stamp shifted left one, with the low bit set when
     * the type has no charm.
     */
    int bons$charmMemo();

    /**
     * Overwrites the whole memo; the gate always writes a stamp and the answer bit together.
     */
    void bons$charmMemo(int value);
}
