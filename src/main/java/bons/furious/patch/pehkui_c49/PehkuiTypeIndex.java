package bons.furious.patch.pehkui_c49;

/**
 * Index of a Pehkui scale type into the per-entity scale data array of
 * {@code pehkui_scale_cache_all_types}.
 */
public interface PehkuiTypeIndex {
    /**
     * This value is used as a position in the per-entity array, so a negative value would fail the
     * store.
     */
    int bons$pehkuiC49Index();
}
